/*
 * Title bar with optional left and right buttons, a title, a subtitle and a bottom line, set up
 * from XML attributes and later through setters. The constructor inflates the layout into this
 * view, reads the styled attributes into fields, applies them through initViews and makes the left
 * button trigger the activity's back handling. Each setter changes fields and reruns the matching
 * update method, which applies visibility, text, icon and color to one child view. onMeasure sizes
 * the bar, adds padding, caps it at the screen size and measures each child to exactly that size.
 */
package com.renlalio.cloudlibrary.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlalio.res.R;

public class YfHeader extends FrameLayout {

    private FrameLayout titleBar;

    private FilterTextView leftView;
    private TextView titleView;
    private TextView subtitleView;
    private FilterTextView rightView;

    private TextView bottomLine;

    private Drawable leftIcon;
    private Drawable rightIcon;

    private String leftText;
    private String titleText;
    /**
     * Title visibility has no XML attribute; it starts visible and changes only through the
     * setTitle overloads.
     */
    private boolean titleVisible = true;
    private String subtitleText;
    private String rightText;

    private float leftDrawablePadding;
    private float rightDrawablePadding;

    private int backgroundColor;

    private boolean leftVisible;
    private boolean subtitleVisible;
    private boolean rightVisible;
    private boolean bottomLineVisible;

    private int textColor;
    private int bottomLineColor;
    private float textSize;

    /**
     * Shared padding read from XML, used as the default for each side that has no attribute of its
     * own.
     */
    private float padding;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;

    /**
     * Kept for display metrics, resources and the back action, which casts it to Activity.
     */
    private Context context;

    public YfHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //inflate view
        LayoutInflater.from(context).inflate(R.layout.customview_yfheader, this);
        // Layouts shared with program B hold its title bar too; this one shows in program A only.
        if (!(context.getApplicationContext() instanceof com.renlalio.cloudlibrary.YfApplication)) {
            setVisibility(GONE);
        }

        //init attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YfHeader);
        leftIcon = a.getDrawable(R.styleable.YfHeader_left_icon);
        rightIcon = a.getDrawable(R.styleable.YfHeader_right_icon);
        backgroundColor = a.getColor(R.styleable.YfHeader_header_backgroundColor, Color.WHITE);

        leftText = a.getString(R.styleable.YfHeader_left_text);
        titleText = a.getString(R.styleable.YfHeader_title_text);
        subtitleText = a.getString(R.styleable.YfHeader_subtitle_text);
        rightText = a.getString(R.styleable.YfHeader_right_text);

        // Unless the XML says otherwise, the left button and bottom line show and the subtitle and
        // right button do not.
        leftVisible = a.getBoolean(R.styleable.YfHeader_has_left, true);
        subtitleVisible = a.getBoolean(R.styleable.YfHeader_has_subtitle, false);
        rightVisible = a.getBoolean(R.styleable.YfHeader_has_right, false);
        bottomLineVisible = a.getBoolean(R.styleable.YfHeader_has_bottom_line, true);
        textColor = a.getColor(R.styleable.YfHeader_header_text_color, getResources().getColor(R.color.black));
        bottomLineColor = a.getColor(R.styleable.YfHeader_bottom_line_color, getResources().getColor(R.color.color_navigation_top_line));
        // Pixel size converted to sp, since TextView.setTextSize(float) takes sp; the 45 px
        // default at scaledDensity 3 gives 15 sp.
        textSize = a.getDimensionPixelSize(R.styleable.YfHeader_header_text_size, 45)/context.getResources().getDisplayMetrics().scaledDensity;
        leftDrawablePadding = a.getDimension(R.styleable.YfHeader_left_drawablePadding, 0);
        rightDrawablePadding = a.getDimension(R.styleable.YfHeader_right_drawablePadding, 0);

        padding = a.getDimension(R.styleable.YfHeader_YfHeader_padding, 0);
        paddingLeft = a.getDimension(R.styleable.YfHeader_YfHeader_paddingLeft, padding);
        paddingTop = a.getDimension(R.styleable.YfHeader_YfHeader_paddingTop, padding);
        paddingRight = a.getDimension(R.styleable.YfHeader_YfHeader_paddingRight, padding);
        paddingBottom = a.getDimension(R.styleable.YfHeader_YfHeader_paddingBottom, padding);
        // Recycled only after every attribute has been read into fields.
        a.recycle();

        initViews();
        // Installed after initViews, which finds leftView.
        bindBackAction();
    }

    /** In program A, program B's title bar that a shared layout holds beside this one gives way to it. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!(context.getApplicationContext() instanceof com.renlalio.cloudlibrary.YfApplication)) {
            return;
        }
        // Every direct sibling that is a Header is hidden, at any position in the parent, which
        // must be a ViewGroup for this cast.
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof com.renlalio.cloudlib.view.Header) {
                parent.getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public YfHeader(Context context) {
        this(context, null);
    }

    public YfHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int meauredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int meauredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // no size is specified, then use default size
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST) {
            meauredWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST) {
            meauredHeight = dpToPx(44.5f);
        }

        //add paddings
        meauredWidth += (paddingLeft + paddingRight);
        // Padding is added even to an exact size and then capped: width 1080 with 30 px padding
        // per side gives 1140, which is cut back to a 1080 px screen.
        if (meauredWidth > context.getResources().getDisplayMetrics().widthPixels) {
            meauredWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        meauredHeight += (paddingTop + paddingBottom);
        if (meauredHeight > context.getResources().getDisplayMetrics().heightPixels) {
            meauredHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        // Children are measured after the own size is set, each forced to exactly the final size
        // including padding; the title bar's own padding then insets its contents.
        setMeasuredDimension(meauredWidth, meauredHeight);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(meauredWidth,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    meauredHeight, MeasureSpec.EXACTLY));
        }
    }

    private void initViews() {
        // Views come from the inflated layout; the left and right ones are cast to FilterTextView.
        titleBar = (FrameLayout) findViewById(R.id.fl_bar);

        leftView = (FilterTextView) titleBar.findViewById(R.id.tv_left);

        titleView = (TextView) titleBar.findViewById(R.id.tv_title);

        subtitleView = (TextView) titleBar.findViewById(R.id.tv_subtitle);

        rightView = (FilterTextView) titleBar.findViewById(R.id.tv_right);

        bottomLine = (TextView) findViewById(R.id.tv_bottom_line);

        setBackgroundColor(backgroundColor);

        // Padding goes on the inner bar, with the float dimensions truncated to whole pixels.
        titleBar.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight,
                (int) paddingBottom);

        updateLeft();
        updateTitle();
        updateSubtitle();
        updateRight();
        updateBottomLine();
    }

    private void updateLeft() {
        if (leftVisible) {
            leftView.setVisibility(VISIBLE);
            if (leftIcon != null) {
                // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
                // intrinsic size.
                leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
                leftView.setCompoundDrawables(leftIcon, null, null, null);
            }
            // Size, color and drawable padding apply only when there is text, so an icon-only
            // button keeps its layout defaults.
            if (!TextUtils.isEmpty(leftText)) {
                leftView.setText(leftText);
                leftView.setTextSize(textSize);
                leftView.setTextColor(textColor);
                leftView.setCompoundDrawablePadding((int)leftDrawablePadding);
            }

        } else {
            leftView.setVisibility(GONE);
        }
    }

    private void updateTitle() {
        if (titleVisible) {
            titleView.setVisibility(VISIBLE);
            // The text is set even when null, which leaves the title empty.
            titleView.setText(titleText);
            titleView.setTextSize(textSize);
            titleView.setTextColor(textColor);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private void updateSubtitle() {
        if (subtitleVisible) {
            // A subtitle marked visible still stays hidden while its text is empty or null.
            if (!TextUtils.isEmpty(subtitleText)) {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(subtitleText);
                subtitleView.setTextColor(textColor);
            } else {
                subtitleView.setVisibility(GONE);
            }
        }else {
            subtitleView.setVisibility(GONE);
        }
    }

    private void updateRight() {
        if (rightVisible) {
            rightView.setVisibility(VISIBLE);
            if (rightIcon != null) {
                rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
                rightView.setCompoundDrawables(null, null, rightIcon, null);
            }
            if (!TextUtils.isEmpty(rightText)) {
                rightView.setText(rightText);
                rightView.setTextSize(textSize);
                rightView.setTextColor(textColor);
                rightView.setCompoundDrawablePadding((int)rightDrawablePadding);
            }
        } else {
            rightView.setVisibility(GONE);
        }
    }

    private void updateBottomLine(){
        // A visible line only gets its color; its visibility is left as the layout set it.
        if(bottomLineVisible){
            bottomLine.setBackgroundColor(bottomLineColor);
        }else {
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * The left button goes back by default; setleftListener replaces this handler.
     */
    private void bindBackAction() {
        // The context must be an Activity by the time the button is clicked, or the cast fails.
        setleftListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });
    }

    public void setleftListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setTitleListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * **************** Set Text ******************************************************
     */
    public void setLeftText(String leftText) {
        // Setting any text forces the left button visible, even empty text.
        this.leftVisible = true;
        this.leftText = leftText;

        updateLeft();
    }

    public void setTitle(String title) {
        this.titleVisible = true;
        this.titleText = title;

        updateTitle();
    }

    /**
     * Only toggles visibility; the stored title text is applied again when shown.
     */
    public void setTitle(boolean titleVisible) {
        this.titleVisible = titleVisible;

        updateTitle();
    }


    public void setSubtitle(String subtitle) {
        this.subtitleVisible = true;
        this.subtitleText = subtitle;

        updateSubtitle();
    }

    public void setRightText(String rightText) {
        this.rightVisible = true;
        this.rightText = rightText;

        updateRight();
    }

    /**
     * **************** Set Visible ******************************************************
     */
    public void setLeftText(boolean leftVisible) {
        // These boolean overloads change visibility only, keeping the stored text and icon.
        this.leftVisible = leftVisible;

        updateLeft();
    }

    public void setSubtitle(boolean subtitleVisible) {
        this.subtitleVisible = subtitleVisible;

        updateSubtitle();
    }

    public void setRightText(boolean rightVisible) {
        this.rightVisible = rightVisible;

        updateRight();
    }

    /**
     * **************** Set Icon ******************************************************
     */
    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
        // A null icon clears the field but leaves visibility as it was.
        if(leftIcon != null)
            leftVisible = true;
        updateLeft();
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
        if(rightIcon != null)
            rightVisible = true;
        updateRight();
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
