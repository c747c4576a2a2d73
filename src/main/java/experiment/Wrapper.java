package experiment;

/**
 * 用来封装集合里的对象很方便
 *
 * @param <T> 封装的类型
 */
class Wrapper<T> {
	/**
	 * A mutable holder for one value of type T; data starts null.
	 */
	T data;
}
