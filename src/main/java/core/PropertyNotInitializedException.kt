package core

/** Constructs an exception with the specified detail message. */
public class PropertyNotInitializedException(message: String) : RuntimeException(message)
