/*
 * First-in first-out queue on a 500-slot circular array, with both indexes wrapping modulo maxLen.
 * One slot always stays empty so that front == rear means empty, which caps the queue at 499
 * items.
 */
package experiment;

/**
 * <p>
 * 采用循环队列实现(数组方式实现)
 * 存放数据,固定最大容量，根据索引遍历
 */
public class CustomQueue<T> {
  /**
   * 保存数据最大容量
   */
  private int maxLen = 500;
  /**
   * 容器数组
   */
  private Wrapper<T>[] contents = new Wrapper[maxLen];
  /**
   * 队尾(当前存的位置)
   */
  private int rear = 0;
  /**
   * 队头
   */
  private int front = 0;

  //add()方法
  public boolean enQueue(T data) {
    //队满判断
    if ((rear + 1) % maxLen == front) {
      return false;
    }
    Wrapper<T> item = new Wrapper<>();
    item.data = data;
    contents[rear] = item;
    //队尾后移
    rear = (rear + 1) % maxLen;
    return true;
  }

  //remove()方法
  public T deQueue() {
    //队空判断
    if (front == rear) {
      return null;
    }
    T temp = contents[front].data;
    //回收该元素占用堆空间
    contents[front] = null;
    //队头后移
    front = (front + 1) % maxLen;
    return temp;
  }

  public boolean empty() {
    return rear == front;
  }

  public void clear() {
    rear = 0;
    front = 0;
    for (int i = 0; i < maxLen; i++) {
      contents[i] = null;
    }
  }

  /**
   * 返回队列数据量
   *
   * @return 0  无数据,  n>0 存在n个数据
   */
  public int size() {
    // Adding maxLen keeps the difference non-negative after wrapping: front 498 and rear 3 give (3
    // - 498 + 500) % 500 = 5.
    return (rear - front + maxLen) % maxLen;
  }

}
