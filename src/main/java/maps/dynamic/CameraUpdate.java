package maps.dynamic;

/**
 * A camera move made by the remote camera update factory; sent back to the map as its handle.
 */
public interface CameraUpdate extends WrappedObject {
}
