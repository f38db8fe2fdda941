package co.alrorex.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.alrorex.uledai.R;

/**
 * 新手指引：可左右滑动的引导图片，底部圆点标出当前页，点击最后一页关闭。
 */
public class HelpFagActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager vp_help_fag;
	private ImageView[] pages;
	private ImageView[] dots;

	public static void launch(Context context) {
		Intent intent = new Intent(context, HelpFagActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_fag);
		vp_help_fag = (ViewPager) findViewById(R.id.vp_help_fag);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup_help_fotips);

		int[] imgIds = new int[] { R.drawable.flipperone, R.drawable.flippertwo, R.drawable.flipperthree,
				R.drawable.newguidelines };
		pages = new ImageView[imgIds.length];
		dots = new ImageView[imgIds.length];
		for (int i = 0; i < imgIds.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.setImageResource(imgIds[i]);
			pages[i] = page;

			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.setMargins(10, 0, 10, 0);
			dot.setBackgroundResource(i == 0 ? R.drawable.circle : R.drawable.dotnot);
			dots[i] = dot;
			group.addView(dot, params);
		}
		pages[pages.length - 1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vp_help_fag.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_help_fag.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == position ? R.drawable.circle : R.drawable.dotnot);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
