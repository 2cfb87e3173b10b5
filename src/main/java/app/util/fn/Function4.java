package app.util.fn;

import q2.c_2;

public interface Function4 extends c_2 {
  /**
   * Arguments and result are untyped Object, so any casts happen at the use site.
   */
  Object invoke(Object p1, Object p2, Object p3, Object p4);
}
