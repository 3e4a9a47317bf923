// Stand-in for the WebView's renderer on the JVM (Robolectric shadow): Robolectric's WebView renders
// nothing and gives no print adapter, so a printed WebView is an empty document of the given name.
package devicestubs;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPrintableWebView extends ShadowWebView {

  @Implementation
  protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
    return new PrintDocumentAdapter() {
      @Override
      public void onLayout(
          PrintAttributes oldAttributes,
          PrintAttributes newAttributes,
          CancellationSignal cancellationSignal,
          LayoutResultCallback callback,
          Bundle extras) {
        callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).build(), true);
      }

      @Override
      public void onWrite(
          PageRange[] pages,
          ParcelFileDescriptor destination,
          CancellationSignal cancellationSignal,
          WriteResultCallback callback) {
        callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
      }
    };
  }
}
