/*
 * Stateless transform that turns a Throwable into a fixed failure marker string, first reporting
 * the error under a fixed tag when the REPORT_ATTESTATION_FAILURE flag is on.
 */
package unnamed;

final class ClickUrlAttestationFallback implements TransformFunction {

   public static final ClickUrlAttestationFallback INSTANCE = new ClickUrlAttestationFallback();

   @Override
   public final Object apply(Object input) {
      Throwable error = (Throwable) input;
      if ((Boolean) AdFlags.REPORT_ATTESTATION_FAILURE.get()) {
         AdsServices.INSTANCE.errorReporter.report("prepareClickUrl.attestation1", error);
      }

      return "failure_click_attok";
   }

   public ClickUrlAttestationFallback() {}
}
