package com.mivorio.dev128364.app130095;

import java.util.NoSuchElementException;

/**
 * Fixed-capacity char deque over a power-of-two array. It never grows: adding to a full buffer
 * overwrites an element instead of failing.
 */
public final class CharRingBuffer
{
   final char[] elements;
   /* package */ int head;
   /* package */ int mask;
   /* package */ int size;

   public CharRingBuffer(int minCapacity)
   {
      // Rounds up to the next power of two, minimum 4, so & mask can replace modulo: 3→4, 5→8,
      // 8→8, 100→128. Above 2^30 the result overflows to a negative value and array creation
      // throws.
      int initialCapacity = minCapacity;
      // Find the best power of two to hold elements.
      if (initialCapacity >= 4)
      {
         initialCapacity -= 1;
         initialCapacity |= (initialCapacity >>> 1);
         initialCapacity |= (initialCapacity >>> 2);
         initialCapacity |= (initialCapacity >>> 4);
         initialCapacity |= (initialCapacity >>> 8);
         initialCapacity |= (initialCapacity >>> 16);
         initialCapacity += 1;
      }
      else
      {
         initialCapacity = 4;
      }

      this.elements = new char[initialCapacity];
      this.mask = this.elements.length - 1;
      this.head = 0;
      this.size = 0;
   }

   /**
    * @return The number of elements that can be added before the buffer is full.
    */
   public int remaining()
   {
      // Reaches 0 when full, but adds still succeed by overwriting.
      return this.elements.length - this.size;
   }

   /**
    * Inserts the specified element at the front of this deque.
    *
    * @param element the element to add.
    */
   public void addFirst(char element)
   {
      // (0 - 1) & mask wraps to the last slot. When full, the new element overwrites the current
      // last element.
      this.head = (this.head - 1) & this.mask;
      this.elements[this.head] = element;

      if (this.size != this.elements.length)
      {
         this.size++;
      }
   }

   /**
    * The specified {@code CharSequence} will be used to compare to the elements in this buffer.
    * If this buffer ends with the specified data, {@code true} will be returned.
    *
    * @param data {@code CharSequence} to check for.
    *
    * @return {@code true} if this buffer ends with the specified data.
    */
   public boolean endsWith(CharSequence data)
   {
      boolean endsWith = false;
      if (this.size >= data.length())
      {
         int dataLength = data.length();
         int ring = this.head;
         // Example: with size 5 and data "de", reading starts at head + 3. Empty data always
         // matches; null data throws NullPointerException.
         ring = ring + (this.size - data.length()); // Offset this ring array so we only need to read exactly what we want to compare against.
         for (int i = 0; i < dataLength; i++)
         {
            // + binds tighter than &, so this is (ring + i) & mask.
            char next = this.elements[ring + i & this.mask];
            if (next != data.charAt(i))
            {
               // Not ends with.
               return false;
            }
         }

         endsWith = true;
      }

      return endsWith;
   }

   public boolean endsWith(char[] data)
   {
      boolean endsWith = false;
      if (this.size >= data.length)
      {
         int dataLength = data.length;
         int ring = this.head;
         ring = ring + (this.size - data.length); // Offset this ring array so we only need to read exactly what we want to compare against.
         for (int i = 0; i < dataLength; i++)
         {
            char next = this.elements[ring + i & this.mask];
            if (next != data[i])
            {
               // Not ends with.
               return false;
            }
         }

         endsWith = true;
      }

      return endsWith;
   }

   /**
    * Retrieves and removes the first element of this deque.
    *
    * @return the head of this deque.
    *
    * @throws java.util.NoSuchElementException if this deque is empty.
    */
   public char removeFirst()
   {
      if (this.size == 0)
      {
         // Only removal path that throws on empty; the peek methods return '\0' instead.
         throw new NoSuchElementException();
      }

      char result = this.elements[this.head];
      this.head = (this.head + 1) & this.mask;
      this.size--;

      return result;
   }

   /**
    * Inserts the specified element at the end of this deque.
    *
    * @param element the element to add.
    *
    * @return {@code true} (as specified by {@link java.util.Collection#add}).
    */
   public boolean addLast(char element)
   {
      int tail = this.head + this.size;
      this.elements[tail & this.mask] = element;

      // When full, the write lands on the head slot, so the oldest element is dropped.
      if (this.size == this.elements.length)
      {
         // The size is already at the upper limit, moving the head up will automatically move the tail up as well.
         this.head = (this.head + 1) & this.mask;
      }
      else
      {
         // The size can still increase, increment to match the tail.
         this.size++;
      }

      return true;
   }

   /**
    * Retrieves, but does not remove, the head of this deque, returning {@code \0} if this deque is empty.
    *
    * @return the head of this deque, or {@code \0} if the deque is empty.
    */
   public char peekFirst()
   {
      // A stored '\0' looks the same as an empty buffer. remaining() equal to the capacity means
      // empty.
      return (this.size == 0) ? '\0' : this.elements[this.head];
   }

   /**
    * Retrieves, but does not remove, the tail of this deque, returning {@code \0} if this deque is empty.
    *
    * @return the tail of this deque, or {@code \0} if this deque is empty.
    */
   public char peekLast()
   {
      return (this.size == 0) ? '\0' : this.elements[this.head + this.size - 1 & this.mask];
   }

   @Override
   public String toString()
   {
      char[] buffer = new char[this.size];
      if (this.size > 0) // No need to try and copy anything.
      {
         int headIndex = this.head;
         int tailIndex = this.head + this.size;
         int actualTail = tailIndex & mask;
         // actualTail equals head only when full. With head 0 that is a straight copy; otherwise
         // it is split in two below.
         if (headIndex < actualTail)
         {
            // The Head is lower than the Tail, the tail is not wrapped.
            System.arraycopy(this.elements, headIndex, buffer, 0, this.size);
         }
         else if (headIndex == 0)
         {
            // The Head is 0, meaning the Tail is at the end of the array.
            System.arraycopy(this.elements, 0, buffer, 0, this.size);
         }
         else if (headIndex >= actualTail)
         {
            // The actual Tail is lower than the Head, meaning it is wrapped at the beginning of the array.
            // Data between the Head and the End of the array must be copied over into the buffer.
            int remaining = this.elements.length - headIndex;
            // Example: capacity 4, head 3, size 2 gives actualTail 1. Slot 3 is copied first, then
            // slot 0.
            System.arraycopy(this.elements, headIndex, buffer, 0, remaining);
            System.arraycopy(this.elements, 0, buffer, remaining, actualTail);
         }
      }

      return new String(buffer);
   }
}
