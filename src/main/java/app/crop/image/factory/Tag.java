/*
 * Empty interface; a class implementing it gains no methods or state.
 */
package app.crop.image.factory;

public interface Tag {
}
