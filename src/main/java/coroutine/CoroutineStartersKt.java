/*
 * Starts a block and reports any Throwable thrown while starting it to a completion object. Each
 * starter passes its block through kb.b_2.b, wraps w_2.a with n_2.b and hands both to k_2; on
 * failure resumeWithException gives completion n_2.b(o_2.a(exception)) and rethrows.
 */
package coroutine;

import bc.k_2;

import gb.n_2;
import gb.o_2;
import gb.w_2;

import jb.d_2;

import rb.l_2;
import rb.p_2;

public abstract class CoroutineStartersKt {
   // resumes the continuation with the failure, then rethrows it
   private static final void resumeWithException(d_2 continuation, Throwable exception) {
      try {
         n_2.a_2 companion = n_2.b;
         Object result = n_2.b(o_2.a(exception));
         continuation.resumeWith(result);
         // This throw lands in the catch below, as does any throwable from resumeWith, which then
         // replaces the original.
         throw exception;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * continuation is what gets started; completion only hears of failures while starting it.
    */
   public static final void startCoroutine(d_2 continuation, d_2 completion) {
      try {
         d_2 intercepted = kb.b_2.b(continuation);
         n_2.a_2 companion = n_2.b;
         Object result = n_2.b(w_2.a);
         k_2.c(intercepted, result, null, 2, (Object)null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   public static final void startCoroutineWithReceiver(p_2 block, Object receiver, d_2 completion, l_2 context) {
      try {
         // kb.b_2.a first combines block, receiver and completion; the result goes through the
         // same kb.b_2.b step as in startCoroutine.
         d_2 intercepted = kb.b_2.b(kb.b_2.a(block, receiver, completion));
         n_2.a_2 companion = n_2.b;
         Object result = n_2.b(w_2.a);
         k_2.b(intercepted, result, context);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   // uses no context when bit 4 of the mask marks it as omitted
   public static void startCoroutineWithReceiver$default(p_2 block, Object receiver, d_2 completion, l_2 context, int mask, Object marker) {
      if ((mask & 4) != 0) {
         context = null;
      }

      startCoroutineWithReceiver(block, receiver, completion, context);
   }

   // throws a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so no check happens and a checked throwable escapes unchanged;
      // the return type lets callers write throw.
      throw (T) thrown;
   }
}
