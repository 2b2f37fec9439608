/*
 * Shows a title and message in a dialog themed by R.style.c that styles its own system bars and
 * closes from one view in its layout. showMessage calls show first, because Dialog runs onCreate
 * on the first show, and only onCreate looks up the two text views that showMessage then fills.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.branerex.panocamera.R;

public class InfoDialog extends Dialog {
    /**
     * Null until onCreate has run, so set text only after show.
     */
    public TextView messageView;
    public TextView titleView;

    public InfoDialog(Context context) {
        super(context, R.style.c);
    }

    public void showMessage(String title, String message) {
        // On the first call this runs onCreate, which assigns titleView and messageView before the
        // setText calls below.
        show();
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.j, null);
        setContentView(contentView);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Transparent, so only the inflated layout draws the dialog's background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Edge-to-edge is enforced from API 35, so pad the content by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // Each side is padded by exactly its bar inset, so content sits clear of the
                    // status and navigation bars.
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    // The insets are returned unconsumed, so child views still receive them.
                    return insets;
                }
            });
        }
        // The status bar, navigation bar and divider all use the one color resource R.color.d.
        window.setStatusBarColor(getContext().getResources().getColor(R.color.d));
        window.setNavigationBarColor(getContext().getResources().getColor(R.color.d));
        // The divider color setter exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(getContext().getResources().getColor(R.color.d));
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        if (controller != null) {
            // Light appearance draws dark bar icons.
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        }
        messageView = findViewById(R.id.x1);
        titleView = findViewById(R.id.K1);
        // The view G closes the dialog.
        findViewById(R.id.G).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog.this.dismiss();
            }
        });
        window.setWindowAnimations(R.style.a);
    }
}
