// Stand-in for the intro library's activity: swipeable pages, page dots, and a finish button on the last page.
package d.c.a;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class a extends AppCompatActivity {
    private final List<c_2> pages = new ArrayList<>();
    private LinearLayout root;
    private LinearLayout dots;
    private ViewPager pager;
    private Button finishButton;
    private Typeface typeface;
    private int currentDotColor = android.R.color.white;
    private int otherDotColor = android.R.color.darker_gray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1f));
        dots = new LinearLayout(this);
        dots.setGravity(Gravity.CENTER);
        root.addView(dots, -1, -2);
        finishButton = new Button(this);
        finishButton.setOnClickListener(v -> r());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, (int) k(8, this), 0, (int) k(16, this));
        root.addView(finishButton, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    /** Called when the finish button on the last page is pressed. */
    public abstract void r();

    public void v(Typeface typeface) {
        this.typeface = typeface;
        finishButton.setTypeface(typeface);
    }

    public void y(List<c_2> list) {
        pages.clear();
        pages.addAll(list);
        pager.setAdapter(new PagesAdapter());
        dots.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText("\u25CF");
            dot.setPadding(8, 8, 8, 8);
            dots.addView(dot);
        }
        setContentView(root);
        showPosition(pager.getCurrentItem());
    }

    public void w(int backgroundRes) {
        root.setBackgroundResource(backgroundRes);
    }

    /** Colour resource of the current page's dot. */
    public void x(int colorRes) {
        currentDotColor = colorRes;
        showPosition(pager.getCurrentItem());
    }

    /** Colour resource of the other pages' dots. */
    public void s(int colorRes) {
        otherDotColor = colorRes;
        showPosition(pager.getCurrentItem());
    }

    public void u(String text) {
        finishButton.setText(text);
    }

    public void t(int drawableRes) {
        finishButton.setBackgroundResource(drawableRes);
    }

    public float k(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void showPosition(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((TextView) dots.getChildAt(i)).setTextColor(
                    ContextCompat.getColor(this, i == position ? currentDotColor : otherDotColor));
        }
        finishButton.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            c_2 page = pages.get(position);
            LinearLayout layout = new LinearLayout(a.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int margin = (int) k(16, a.this);
            layout.setPadding(margin, margin, margin, margin);
            if (page.backgroundColor != 0) {
                layout.setBackgroundColor(ContextCompat.getColor(a.this, page.backgroundColor));
            }
            ImageView image = new ImageView(a.this);
            image.setImageResource(page.drawableRes);
            layout.addView(image, (int) k(160, a.this), (int) k(160, a.this));
            layout.addView(text(page.title, page.titleColor, page.titleSize, 24));
            layout.addView(text(page.description, page.descriptionColor, page.descriptionSize, 16));
            container.addView(layout);
            return layout;
        }

        private TextView text(String value, int colorRes, float px, int defaultSp) {
            TextView view = new TextView(a.this);
            view.setText(value);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, (int) k(8, a.this), 0, 0);
            view.setTypeface(typeface);
            if (colorRes != 0) {
                view.setTextColor(ContextCompat.getColor(a.this, colorRes));
            }
            if (px > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSp);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
