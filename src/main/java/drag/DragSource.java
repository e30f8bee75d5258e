package drag;

/** A view that drags can start from. */
public interface DragSource {
}
