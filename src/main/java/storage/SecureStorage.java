package storage;

/** FileStorage under the name the trade library bridge uses. */
public class SecureStorage extends FileStorage {
}
