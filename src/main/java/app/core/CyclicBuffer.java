package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * CyclicBuffer is used by cyclic buffer appenders.
 * 
 */
public class CyclicBuffer<E> {

  /**
   * first is the oldest slot and last is the next write slot. numElems stays within 0..maxSize,
   * and when the buffer is full, first equals last.
   */
  E ea[];
  int  first;   
  int  last;
  int  numElems;
  int  maxSize;
  
  /**
   * Instantiate a cyclic buffer with maxSize entries. 
   * 
   * @param maxSize the maximum capacity of the buffer
   * @throws IllegalArgumentException if <code>maxSize</code> < 1
   */
  public CyclicBuffer(int maxSize) throws IllegalArgumentException {
    if(maxSize < 1) {
      throw new IllegalArgumentException("The maxSize argument ("+maxSize+
                                         ") is not a positive integer.");
    }
    initBuffer(maxSize);
  }
  
  /**
   * Copy buffer into this one.
   */
  public CyclicBuffer(CyclicBuffer<E> other) {
    this.maxSize = other.maxSize;
    this.ea = (E[]) new Object[maxSize];
    // The copy is shallow: the array is new, but the elements are shared with the other buffer.
    System.arraycopy(other.ea, 0, this.ea, 0, maxSize);
    this.last = other.last;
    this.first = other.first;
    this.numElems = other.numElems;
  }
  
  private void initBuffer(int maxSize) {
	  this.maxSize = maxSize;
	  this.ea = (E[]) new Object[maxSize];
	  first = 0;
	  last  = 0;       
	  numElems = 0;	
  }

  /**
   * Clears the buffer. Sets the number of elements in the buffer to zero.
   * 
   * 
   * */
  public void clear() {
	  initBuffer(maxSize);
  }

  /**
   * Return the <code>i</code>th element in this CyclicBuffer.
   * <p>
   * If <code>i</code> is out of bound, i.e. negative or
   * higher than current size, null is returned.
   * 
   * @param i
   *            lookup index.
   * @return an element in this buffer
   */
  public E get(final int i) {
    if(i < 0 || i >= numElems) return null;
    // Maps a logical index across the wrap. For example, with maxSize 4 and first 3, i 2 reads
    // slot 1.
    return ea[(first + i)%maxSize]; 
  }
  
  /**
   * Returns a List of the elements in this buffer.
   * @return the list of elements
   */
  public List<E> asList() {
	  // The list is a snapshot, so later adds or removals do not change it.
	  List<E> elements = new ArrayList<E>();
	  for(int i = 0; i < length(); i++){
		  elements.add(get(i));
	  }
	  return elements;
  }

  /**
   * Return the number of elements in the buffer.
   * 
   * @return length of the buffer, i.e., the number of elements in the buffer.
   */
  public int length() {
	  return numElems;
  }


  /**
   * Add an element in the cyclic buffer. If the buffer is full, the oldest
   * element is overwritten.
   * 
   * @param event
   */
  public void add(E event) {
    ea[last] = event;
    // When full, the write replaces the oldest element and first moves with last. For example,
    // with maxSize 3, adding a, b, c, d leaves [d, b, c], first 1, and the order b, c, d.
    if(++last == maxSize) last = 0;
    if(numElems < maxSize) {
      numElems++;
    } else if(++first == maxSize) {
      first = 0;
    }
  }

  /**
   * Get the oldest (first) element in the buffer. The oldest element is removed
   * from the buffer.
   * 
   * @return The oldest Event in the buffer.
   */
  public E removeFirst() {
      E r = null; 
      if(numElems > 0) {
         numElems--;
	     r = ea[first];
         // The slot is cleared so the buffer no longer holds the removed element.
         ea[first] = null;
	     if(++first == maxSize)
	        first = 0;
      }
     
      return r;
  }
}
