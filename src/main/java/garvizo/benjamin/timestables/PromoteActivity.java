/*
 * Shows a swipeable carousel of seven screenshot drawables, each paired with a header and
 * description from two string arrays, plus buttons to open a store listing or close the screen.
 * The screenshots array filled in onCreate is shared with the inner adapter, which reads it for
 * the page count and images, so it must be filled before the adapter is attached. Swipes and the
 * previous/next buttons both change the page, and the page-change listener copies
 * headers[position] and descriptions[position] into the two text views. The buy button picks a
 * store URI from the installer package reported for this app.
 */
package garvizo.benjamin.timestables;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

// Activity to show why to Upgrade to Pro
public class PromoteActivity extends AppCompatActivity {

    /**
     * Drawable ids, one per page; its length is the page count for the adapter and the wrap-around
     * point of the previous/next buttons.
     */
    private int[] screenshots;
    private ViewPager viewPager;
    private PromotePagerAdapter adapter;
    private TextView headerText;
    /**
     * Indexed by page position, so the string array resource needs at least as many entries as
     * screenshots, or selecting a later page throws ArrayIndexOutOfBoundsException.
     */
    private String[] headers;
    private TextView descriptionText;
    private String[] descriptions;

    @Override
    // Initialize activity
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inflate activity layout and set toolbar
        setContentView(R.layout.activity_promote);
        final Toolbar promoteToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(promoteToolbar);
        promoteToolbar.setNavigationIcon(R.drawable.baseline_clear_24);
        // The navigation icon works as a close button, ending the activity without setting a
        // result.
        promoteToolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Save screenshot resources in an array
        screenshots = new int[7];
        screenshots[0] = R.drawable.screenshot_division;
        screenshots[1] = R.drawable.screenshot_bigtimestables;
        screenshots[2] = R.drawable.screenshot_bigtimestablestest;
        screenshots[3] = R.drawable.screenshot_stopwatch;
        screenshots[4] = R.drawable.screenshot_podium;
        screenshots[5] = R.drawable.screenshot_stats;
        screenshots[6] = R.drawable.screenshot_chart;

        // Create viewPager adapters to show screenshots and attach array
        adapter = new PromotePagerAdapter(this);
        viewPager = findViewById(R.id.sliderLayout);
        // Attached only after screenshots is filled, because getCount and instantiateItem read
        // that array.
        viewPager.setAdapter(adapter);

        // Get header und description strings
        headers = getResources().getStringArray(R.array.upgradeReasonsHeaders);
        headerText = findViewById(R.id.textViewHeaders);
        // The page listener is registered further down and reacts only to later page changes, so
        // the first page's texts are set here directly.
        headerText.setText(headers[0]);
        descriptions = getResources().getStringArray(R.array.upgradeReasonsTexts);
        descriptionText = findViewById(R.id.textViewDescription);
        descriptionText.setText(descriptions[0]);

        // Show according headers and description to page when flipping between screenshots
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // position runs from 0 to screenshots.length - 1, 0 to 6 here, and indexes both
                // string arrays.
                headerText.setText(headers[position]);
                descriptionText.setText(descriptions[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Open playstore for downloading the pro version if 'buy pro' pressed
        Button buyButton = findViewById(R.id.buttonBuyPro);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PackageManager manager = getPackageManager();

                // Default URI, kept when the installer matches neither package checked below.
                Uri uri = Uri.parse("market://details?id=com.example.timestables.pro");
                try {
                    ApplicationInfo info = manager.getApplicationInfo(getPackageName(), 0);
                    // Comparing with the constant first means a null installer name simply falls
                    // through to the default URI.
                    if ("com.android.vending".equals(manager.getInstallerPackageName(info.packageName))) {

                        uri = Uri.parse("market://details?id=com.example.timestables.pro");
                    } else if ("com.amazon.venezia".equals(manager.getInstallerPackageName(info.packageName))) {

                        // The second installer gets its own URI scheme for the same listing.
                        uri = Uri.parse("amzn://apps/android?p=com.example.timestables.pro");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the history once the user leaves
                    // it, and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    startActivity(intent);
                    // Toast if the app doesn't exist
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.nameNotFoundException), Toast.LENGTH_LONG).show();
                    // Open browser to visit playstore link if error occurred
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Reached when no installed app handles the market or amzn scheme; the same
                    // listing is then opened as an http link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.timestables.pro")));
                }
            }
        });

        // Finish activity if 'not buy pro' pressed
        Button cancelButton = findViewById(R.id.buttonNotBuyPro);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Flip to previous screenshot if previous button pressed
        FloatingActionButton previousButton = findViewById(R.id.fabPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentPage = viewPager.getCurrentItem();
                if (currentPage == 0) {

                    // Wraps backwards: on page 0 this jumps to 7 - 1 = 6 with a smooth scroll.
                    viewPager.setCurrentItem(screenshots.length - 1, true);
                } else {

                    viewPager.setCurrentItem(currentPage - 1);
                }
            }
        });

        // Flip to next screenshot if next button pressed
        FloatingActionButton nextButton = findViewById(R.id.fabNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentPage = viewPager.getCurrentItem();
                if (currentPage == screenshots.length - 1) {

                    // Wraps forwards: on page 6 (length 7 - 1) the next page is 0.
                    viewPager.setCurrentItem(0, true);
                } else {

                    viewPager.setCurrentItem(currentPage + 1);
                }
            }
        });
    }

    // Adapter to create screenshot layout with resources saved in array (= screenshots)
    class PromotePagerAdapter extends PagerAdapter {

        /**
         * Obtained once in the constructor and reused for every page that is built.
         */
        LayoutInflater inflater;
        Context context;

        public PromotePagerAdapter(Context context) {

            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return screenshots.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with attachToRoot false, then added by hand, because the adapter is
            // responsible for putting the page into the container.
            View viewItem = inflater.inflate(R.layout.promote_item, container, false);
            ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView);
            imageView.setImageResource(screenshots[position]);
            container.addView(viewItem);

            return viewItem;
        }

        // Remove the page's view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem; the cast requires the root of
            // promote_item to be a LinearLayout.
            container.removeView((LinearLayout)object);
        }
    }
}
