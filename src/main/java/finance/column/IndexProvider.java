/*
 * Supplies an integer index to whoever holds it.
 */
package finance.column;

/**
 * 索引提供接口。
 */
public interface IndexProvider {
	int getIndex();
}
