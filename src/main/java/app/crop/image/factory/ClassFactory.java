package app.crop.image.factory;

public class ClassFactory<T> implements Factory<T> {
	/** Class of instances to create */
	public Class<? extends T> type;
	
	/**
	 * @param type Class of instances to create
	 */
	public ClassFactory(Class<? extends T> type) {
		this.type = type;
	}
	
	public T create() throws IllegalAccessException, InstantiationException {
		// Needs an accessible no-argument constructor. Otherwise it throws InstantiationException
		// or IllegalAccessException.
		return type.newInstance();
	}
}
