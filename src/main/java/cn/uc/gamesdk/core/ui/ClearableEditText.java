/*
 * Wraps an EditText and a small clear button in one RelativeLayout. Each constructor stores the
 * caller's id, then builds both children, then wires their listeners, in that order because the
 * listeners need both views. The button sits over the right end of the text field, empties the
 * field when tapped, and is visible only while the field holds text. The delete icon is loaded
 * once and shared by every instance through a static field. Callers read or change the input
 * through getEditText().
 */
package cn.uc.gamesdk.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StorageUtil;

/**
 * Make a edit text with a clear button to clear the content.
 * The content of the EditText can be retrieved with getEditText().getText()
 * The id of EditText is passed in.
 */
public class ClearableEditText extends RelativeLayout {
	private EditText editText;
	private ImageView clearButton;
    /**
     * Shared by all instances: the first initViews loads it and it is kept for the life of the
     * class, so later instances skip the asset read.
     */
    private static BitmapDrawable deleteIcon;
	/**
	 * Must be set before initViews, which both gives it to the EditText as its id and names it as
	 * the anchor of the button's ALIGN_RIGHT rule.
	 */
	private int inputId;
	
	/**
	 * 
	 * @param context
	 * @param id The id of the internal EditText.
	 */
	public ClearableEditText(Context context, int id) {
		super(context);
		inputId = id;
		initViews();
		bindListeners();
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 * @param id The id of the internal EditText.
	 */
	public ClearableEditText(Context context, AttributeSet attrs, int id) {
		super(context, attrs);
		inputId = id;
		initViews();
		bindListeners();
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @param id The id of the internal EditText.
	 */
	public ClearableEditText(Context context, AttributeSet attrs, int defStyle, int id) {
		super(context, attrs, defStyle);
		inputId = id;
		initViews();
		bindListeners();
	}
	
    private void initViews() {
    	if (deleteIcon == null) {
        	deleteIcon = StorageUtil.loadAssetDrawable(getContext(), "ucgamesdk/images/uc_delete.png");
    	}
        this.editText = new EditText(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setLayoutParams(lp);
        editText.setId(inputId);
        // Fully transparent background, so the field shows whatever the parent draws behind it.
        editText.setBackgroundColor(0x00000000);
        // 删除按钮
        clearButton = new ImageView(getContext());
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
        		ScreenUtil.dipToPx(24),
        		ScreenUtil.dipToPx(24));
        lp.setMargins(0, 0, 0, 0);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Right-aligns the button with the EditText through its id, so the button overlaps the
        // field's right end rather than sitting beside it.
        lp2.addRule(RelativeLayout.ALIGN_RIGHT, inputId);
        clearButton.setLayoutParams(lp2);
        clearButton.setBackgroundDrawable(deleteIcon);
        addView(editText);
        addView(clearButton);
    }

    private void bindListeners() {
        // Guard for calls made before initViews; with the constructors shown, both views already
        // exist here.
        if (editText == null || clearButton == null) {
            return;
        }
        // 清除文本内容事件
        clearButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                editText.setText("");
            }
        });
        // Starts hidden; the watcher below shows it once text is entered.
        clearButton.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // count is the number of characters just inserted, so a deletion that still leaves
            // text hides the button here; afterTextChanged runs next and sets the final state from
            // the full length.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {
                // Decides visibility from the whole text: deleting one character of "ab" gives
                // count 0 above but length 1 here, so the button ends up visible.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
   }
    
    /**
     * Get the internal EditText instance.
     */
    public EditText getEditText() {
    	return editText;
    }
}
