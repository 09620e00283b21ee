/*
 * Shows a web page inside a themed dialog whose layout supplies a title, a WebView, a close
 * button, an optional back button and a tap-to-dismiss area. The constructor only inflates the
 * layout and stores the settings; show() looks up the views, registers this dialog as click and
 * key listener, configures the WebView and loads the start URL, so back and close handling only
 * work after show(). Links open inside the same WebView, and a chrome client enables the back
 * button once a page other than the start URL has loaded. hide() drops the WebView reference and
 * cancels the dialog, after which navigation calls do nothing.
 */
package com.valtavik.library.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavik.library.common.ResourceIds;

import java.lang.ref.WeakReference;

public class HtmlDialog extends Dialog
  implements DialogInterface.OnKeyListener, View.OnClickListener
{
  private Button backButton;
  private Button closeButton;
  private View dismissArea;
  private boolean showBackButton;
  private String title;
  private TextView titleView;
  private String url;
  private WebView webView;

  public HtmlDialog(Context context, String url, int theme, boolean showBackButton, String title)
  {
    super(context, theme);
    // The no-title feature is requested before setContentView, since a window accepts feature
    // requests only before its content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(ResourceIds.LayoutIds.html_dialog);
    this.title = title;
    this.url = url;
    this.showBackButton = showBackButton;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void dismiss()
  {
    // An IllegalArgumentException from the base dismiss is logged as a warning and swallowed, so
    // callers never see it.
    try
    {
      super.dismiss();
      return;
    }
    catch (IllegalArgumentException e)
    {
      Log.w("HtmlDialog", "Error closing modal dialog : " + e.getMessage());
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Both the down and the up event of the back key are consumed, so the dialog's default back
    // handling never runs; navigation happens only on the up event, once per press.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (event.getAction() == KeyEvent.ACTION_UP)
        handleGoBack(null);
      return true;
    }
    return false;
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if ((id == ResourceIds.ViewIds.dismiss_area) || (id == ResourceIds.ViewIds.close_button))
      hide();
    else if (id == ResourceIds.ViewIds.back_button)
      handleGoBack(view);
  }

  public void handleGoBack(View view)
  {
    // The key handler passes null as the view, so only the WebView state decides the outcome;
    // before show() or after hide() the field is null and nothing happens.
    if (this.webView != null)
    {
      String currentUrl = this.webView.getUrl();
      // Going back from the start page closes the dialog
      if ((currentUrl != null) && (currentUrl.equals(this.url)))
      {
        hide();
        return;
      }
      // Away from the start page this steps one entry back in the WebView history.
      this.webView.goBack();
    }
  }

  @Override
  public void hide()
  {
    // Clearing the chrome client stops progress callbacks from reaching this dialog, and nulling
    // the field turns later back handling into a no-op until show() runs again.
    if (this.webView != null)
    {
      this.webView.destroyDrawingCache();
      this.webView.setWebChromeClient(null);
      this.webView = null;
    }
    setOnKeyListener(null);
    super.hide();
    // cancel() follows hide() so a cancel listener fires and the dialog is then dismissed through
    // the overriding dismiss.
    cancel();
  }

  @Override
  public void show()
  {
    this.dismissArea = findViewById(ResourceIds.ViewIds.dismiss_area);
    this.dismissArea.setOnClickListener(this);
    this.titleView = ((TextView)findViewById(ResourceIds.ViewIds.html_title));
    this.titleView.setText(this.title);
    this.webView = ((WebView)findViewById(ResourceIds.ViewIds.web_view));
    setOnKeyListener(this);
    if (this.webView != null)
    {
      this.webView.setWebChromeClient(new ProgressWebChromeClient(this));
      // Every page is fetched fresh.
      this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      // Script execution is switched off for every page this dialog loads.
      this.webView.getSettings().setJavaScriptEnabled(false);
      this.webView.setWebViewClient(new LinkWebViewClient(this));
      this.webView.loadUrl(this.url);
    }
    this.closeButton = ((Button)findViewById(ResourceIds.ViewIds.close_button));
    if (this.closeButton != null)
      this.closeButton.setOnClickListener(this);
    this.backButton = ((Button)findViewById(ResourceIds.ViewIds.back_button));
    if (this.backButton != null)
    {
      // When the back button is hidden, the bar's weight sum becomes 1 so the remaining children's
      // weights are measured against one.
      if (!this.showBackButton)
      {
        this.backButton.setVisibility(View.GONE);
        ((LinearLayout)this.backButton.getParent()).setWeightSum(1.0F);
      }
      else
      {
        this.backButton.setOnClickListener(this);
      }
    }
    super.show();
  }

  /**
   * Keeps every followed link inside the same WebView: the link is loaded on the view itself and
   * true tells the WebView the load was handled. The API 24 overload catches and logs load
   * failures, while the string overload lets them propagate.
   */
  private static final class LinkWebViewClient extends WebViewClient
  {
    private WeakReference<HtmlDialog> dialogRef;

    LinkWebViewClient(HtmlDialog dialog)
    {
      this.dialogRef = new WeakReference<>(dialog);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      try
      {
        view.loadUrl(request.getUrl().toString());
      }
      catch (Exception e)
      {
        Log.e("HtmlDialog", "Cannot open html link", e);
      }
      return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String link)
    {
      view.loadUrl(link);
      return true;
    }
  }

  private static final class ProgressWebChromeClient extends WebChromeClient
  {
    private WeakReference<HtmlDialog> dialogRef;

    ProgressWebChromeClient(HtmlDialog dialog)
    {
      this.dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress)
    {
      // The dialog is held weakly, so once it has been collected get() returns null and only the
      // base call runs.
      HtmlDialog dialog = this.dialogRef.get();
      // From 99 percent on, the back button is looked up again and, if visible, enabled only off
      // the start page: following a link from the start URL enables it, and returning to the start
      // URL disables it again.
      if ((dialog != null) && (progress >= 99))
      {
        dialog.backButton = ((Button)dialog.findViewById(ResourceIds.ViewIds.back_button));
        if ((dialog.backButton != null) && (dialog.backButton.getVisibility() == View.VISIBLE))
        {
          String currentUrl = view.getUrl();
          // Back is only useful once the user left the start page
          dialog.backButton.setEnabled((currentUrl != null) && (!currentUrl.equals(dialog.url)));
        }
      }
      super.onProgressChanged(view, progress);
    }
  }
}
