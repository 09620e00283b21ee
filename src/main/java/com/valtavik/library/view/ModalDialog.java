/*
 * Builds a centered message dialog from a fixed layout with title, message, custom content area
 * and a bar of positive, negative and neutral buttons. Title, message, button listeners and custom
 * view are only stored by their setters; show() applies them to the views, hides whatever is
 * missing, rebalances the button weights and then shows the window. Clicks come back through
 * onClick, which runs the matching listener and then dismisses for positive and neutral or cancels
 * for negative. init() and prepareContent() reset the stored content so one instance can be reused
 * for another message.
 */
package com.valtavik.library.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavik.library.common.ResourceIds;

public class ModalDialog extends Dialog
  implements View.OnClickListener
{
  private View contentView2;
  private boolean fullWidth;
  private CharSequence message;
  private int messageStyle;
  private View.OnClickListener negativeListener;
  private View.OnClickListener neutralListener;
  private View.OnClickListener positiveListener;
  private boolean showNegativeButton = true;
  private boolean showNeutralButton;
  private CharSequence title;

  private ModalDialog(Context context, byte unused)
  {
    // Uses the theme from ViewUtils.getPrimaryThemeId and always asks for the fullscreen window
    // flags.
    super(context, ViewUtils.getPrimaryThemeId());
    applyWindowStyle(true);
    setContentView(ResourceIds.LayoutIds.modal_dialog);
  }

  public ModalDialog(Context context, int theme, boolean fullscreenFlags)
  {
    super(context, theme);
    // applyWindowStyle runs before setContentView because it may request a window feature, which
    // the window accepts only before content is set.
    applyWindowStyle(fullscreenFlags);
    setContentView(ResourceIds.LayoutIds.modal_dialog);
  }

  public ModalDialog(Context context)
  {
    this(context, (byte)0);
  }

  public ModalDialog(Context context, int theme)
  {
    this(context, theme, true);
  }

  private void applyWindowStyle(boolean fullscreenFlags)
  {
    // The "fullscreen" preference defaults to true on any SDK above DONUT; when it holds, the
    // title bar is removed, and the fullscreen flags are added only if the caller asked for them.
    if (PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getBoolean("fullscreen", Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT))
    {
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      if (fullscreenFlags)
      {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      }
    }
    if ((getWindow() != null) && (getWindow().getDecorView() != null) && (getWindow().getDecorView().getBackground() != null))
      getWindow().getDecorView().getBackground().setAlpha(0);
    // The window shrinks above the keyboard.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Not-touch-modal lets touches outside the dialog reach the windows behind it, and
    // watch-outside-touch still reports such touches to this window as outside events.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    // The gravity is set on the attributes and on the window as well.
    attributes.gravity = Gravity.CENTER;
    getWindow().setGravity(Gravity.CENTER);
    getWindow().setAttributes(attributes);
  }

  @Override
  public void dismiss()
  {
    try
    {
      // An IllegalArgumentException from the base dismiss is logged under the library tag and not
      // rethrown.
      super.dismiss();
      return;
    }
    catch (IllegalArgumentException e)
    {
      Log.w("ValtavikLib", "Error closing modal dialog : " + e.getMessage());
    }
  }

  /** Clears the title, message and custom view set so far. */
  public final void init()
  {
    // Button texts, listeners and the full-width flag are left as they are.
    this.title = null;
    this.message = null;
    prepareContent();
  }

  /** Removes the custom view set so far, so that a new one can be set. */
  protected final void prepareContent()
  {
    this.contentView2 = null;
    ((LinearLayout)findViewById(ResourceIds.ViewIds.custom_content)).removeAllViews();
  }

  /**
   * Returns the same layout the constructors inflate; subclasses may override it.
   */
  protected int getLayoutResId()
  {
    return ResourceIds.LayoutIds.modal_dialog;
  }

  public final void setFullWidth()
  {
    // Read only in show(), so it must be set before show(); nothing here switches it back off.
    this.fullWidth = true;
  }

  public final void setMessage(CharSequence message)
  {
    this.message = message;
  }

  public final void setMessage(int resId)
  {
    // The text is resolved at call time with Context.getText, keeping any styling in the resource.
    this.message = getContext().getText(resId);
  }

  @Override
  public void setTitle(CharSequence title)
  {
    // Overridden so the text is only stored and later written by show() into the layout's own
    // title view rather than the window title.
    this.title = title;
  }

  @Override
  public void setTitle(int resId)
  {
    this.title = getContext().getText(resId);
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (ResourceIds.ViewIds.positive_button == id)
    {
      onPositiveClick(view);
      return;
    }
    if (ResourceIds.ViewIds.negative_button == id)
    {
      onNegativeClick(view);
      return;
    }
    if (ResourceIds.ViewIds.neutral_button == id)
    {
      // Neutral clicks have no overridable hook: the stored listener, if any, runs and the dialog
      // is then dismissed.
      if (this.neutralListener != null)
        this.neutralListener.onClick(view);
      dismiss();
    }
  }

  /**
   * Subclasses may override this; the default runs the listener before dismissing, so the listener
   * still sees the dialog showing.
   */
  protected void onPositiveClick(View view)
  {
    if (this.positiveListener != null)
      this.positiveListener.onClick(view);
    dismiss();
  }

  protected void onNegativeClick(View view)
  {
    if (this.negativeListener != null)
      this.negativeListener.onClick(view);
    // cancel rather than dismiss, so a registered cancel listener fires for the negative button
    // before the dialog goes away.
    cancel();
  }

  public final void setCustomView(View view)
  {
    this.contentView2 = view;
  }

  private void setButtonText(int buttonId, CharSequence text)
  {
    Button button = (Button)findViewById(buttonId);
    // Null or empty text leaves the layout's label in place; setPositiveButton("") keeps the
    // default text but still clears the listener.
    if ((button != null) && (text != null) && (text.length() > 0))
      button.setText(text);
  }

  public final void setPositiveButton(int textResId, View.OnClickListener listener)
  {
    setButtonText(ResourceIds.ViewIds.positive_button, getContext().getString(textResId));
    this.positiveListener = listener;
  }

  public final void setPositiveButton(CharSequence text)
  {
    setButtonText(ResourceIds.ViewIds.positive_button, text);
    // Without a listener a click on the positive button just dismisses the dialog.
    this.positiveListener = null;
  }

  public final void setNegativeButton(int textResId, View.OnClickListener listener)
  {
    setButtonText(ResourceIds.ViewIds.negative_button, getContext().getString(textResId));
    this.negativeListener = listener;
  }

  public final void setNegativeButton(CharSequence text)
  {
    setButtonText(ResourceIds.ViewIds.negative_button, text);
    this.negativeListener = null;
  }

  @Override
  public void show()
  {
    CharSequence currentMessage = this.message;
    // A null title hides the title view together with its divider line.
    if (this.title == null)
    {
      findViewById(ResourceIds.ViewIds.dialog_title).setVisibility(View.GONE);
      findViewById(ResourceIds.ViewIds.title_divider).setVisibility(View.GONE);
    }
    else
    {
      ((TextView)findViewById(ResourceIds.ViewIds.dialog_title)).setText(this.title);
    }
    if (currentMessage == null)
    {
      findViewById(ResourceIds.ViewIds.dialog_message).setVisibility(View.GONE);
    }
    else
    {
      ((TextView)findViewById(ResourceIds.ViewIds.dialog_message)).setText(currentMessage);
      // A message style of 0 keeps the layout's text appearance.
      if (this.messageStyle != 0)
        ViewUtils.setTextAppearanceCompat((TextView)findViewById(ResourceIds.ViewIds.dialog_message), this.messageStyle);
    }
    findViewById(ResourceIds.ViewIds.dialog_container).setBackgroundResource(ResourceIds.DrawableIds.dialog_background);
    LinearLayout buttonBar = (LinearLayout)findViewById(ResourceIds.ViewIds.button_bar);
    findViewById(ResourceIds.ViewIds.positive_button).setOnClickListener(this);
    findViewById(ResourceIds.ViewIds.positive_button).setBackgroundResource(ResourceIds.DrawableIds.button_background);
    // Hidden buttons give their weight back to the remaining ones
    if (!this.showNeutralButton)
    {
      // The GONE check subtracts the weight once per button: with a weight sum of 3, hiding the
      // neutral button leaves 2, and a second show() keeps 2 because the button is already gone.
      if (findViewById(ResourceIds.ViewIds.neutral_button).getVisibility() != View.GONE)
        buttonBar.setWeightSum(buttonBar.getWeightSum() - 1.0F);
      findViewById(ResourceIds.ViewIds.neutral_button).setVisibility(View.GONE);
    }
    else
    {
      findViewById(ResourceIds.ViewIds.neutral_button).setOnClickListener(this);
      findViewById(ResourceIds.ViewIds.neutral_button).setBackgroundResource(ResourceIds.DrawableIds.button_background);
    }
    // By the field defaults the negative button is shown and the neutral one hidden unless
    // changed.
    if (!this.showNegativeButton)
    {
      if (findViewById(ResourceIds.ViewIds.negative_button).getVisibility() != View.GONE)
        buttonBar.setWeightSum(buttonBar.getWeightSum() - 1.0F);
      findViewById(ResourceIds.ViewIds.negative_button).setVisibility(View.GONE);
    }
    else
    {
      findViewById(ResourceIds.ViewIds.negative_button).setOnClickListener(this);
      findViewById(ResourceIds.ViewIds.negative_button).setBackgroundResource(ResourceIds.DrawableIds.button_background);
    }
    // The custom view fills the content width and wraps its height; prepareContent() removes it
    // again.
    if (this.contentView2 != null)
    {
      View customView = this.contentView2;
      ((LinearLayout)findViewById(ResourceIds.ViewIds.custom_content)).addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    // Full width stretches both the container and the window to the screen width; side margins
    // come from the dialog_margin dimension and replace the layout's only when positive.
    if (this.fullWidth)
    {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)findViewById(ResourceIds.ViewIds.dialog_container).getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      int margin = getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.dialog_margin);
      if (margin > 0)
      {
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
      }
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
      getWindow().setAttributes(attributes);
    }
    super.show();
  }

  /**
   * Detaches the button views' listeners as well as the stored callbacks, so the buttons ignore
   * clicks until show() registers this dialog again for the buttons it shows.
   */
  public final void clearButtonListeners()
  {
    findViewById(ResourceIds.ViewIds.neutral_button).setOnClickListener(null);
    this.neutralListener = null;
    findViewById(ResourceIds.ViewIds.negative_button).setOnClickListener(null);
    this.negativeListener = null;
    findViewById(ResourceIds.ViewIds.positive_button).setOnClickListener(null);
    this.positiveListener = null;
  }
}
