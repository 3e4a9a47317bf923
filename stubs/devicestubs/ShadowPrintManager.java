// Stand-in for Android's print service on the JVM (Robolectric shadow): Robolectric has no print
// service, so the print dialog is this recorder of the jobs handed to it.
package devicestubs;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class ShadowPrintManager {
  /** The names of the jobs handed to the print dialog, in order. */
  public final List<String> jobNames = new ArrayList<>();

  @Implementation
  protected PrintJob print(
      String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
    jobNames.add(printJobName);
    return null;
  }
}
