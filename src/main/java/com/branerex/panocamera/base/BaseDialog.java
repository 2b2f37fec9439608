package com.branerex.panocamera.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.branerex.panocamera.R;

/**
 * A dialog in the app's dialog theme whose subclass gives its content view, binds it, and says
 * how large its window is.
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, R.style.c);
        mContext = context;
    }

    public abstract Size getSize();

    public abstract View getView();

    public abstract void initView(View view);

    /**
     * True lets the window fill the screen instead of taking getSize().
     */
    public abstract boolean requestFullScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getView();
        setContentView(view);
        initView(view);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (requestFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            Size size = getSize();
            window.setLayout(size.getWidth(), size.getHeight());
        }
        window.setWindowAnimations(R.style.a);
    }
}
