package com.valtavik.president.model;

import java.util.LinkedList;

/**
 * This was created in order to have a special kind of LinkedList that can "cycle"
 *
 *
 * @param <E>
 *           type of the elements
 */
public class CycleList<E> extends LinkedList<E>
{
   private static final long serialVersionUID = -757397485176343076L;

   /**
    * Wraps from the last element to the first and uses the first occurrence of elt. An element not
    * in the list gives the first element.
    */
   public final E next(final E elt)
   {
      final int i = indexOf(elt);

      if (i == size() - 1)
      {
         return getFirst();

      }

      return get(i + 1);
   }

   /**
    * Wraps from the first element to the last. An element not in the list gives index -2 and
    * throws.
    */
   public final E previous(final E elt)
   {
      final int i = indexOf(elt);

      if (i == 0)
      {
         return getLast();
      }

      return get(i - 1);
   }
}
