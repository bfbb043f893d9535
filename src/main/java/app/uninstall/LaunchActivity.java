/*
 * Lists every installed package as an expandable group whose children are that package's
 * activities, and launches an activity when its row is tapped. onCreate first shows a centered
 * progress bar. A worker thread then queries the PackageManager, fills the shared list field and
 * sorts it by label ignoring case. It posts back to the UI thread, which wraps the list in
 * ApplicationListAdapter and swaps the progress bar for the list view. The child click listener
 * reads the same list field by group and child position, and the options menu opens
 * UninstallerActivity, reloads through recreate, or exits.
 */
package app.uninstall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LaunchActivity extends Activity {

     ProgressBar loading;
     FrameLayout root;
     /**
      * Time of the last back press that showed the hint toast, measured on the Utils.curtime()
      * clock; it starts at 0, so the first press shows the toast whenever that clock reads more
      * than 2500.
      */
     public long onebacktime;

     /**
      * Back needs two presses within 2500 on the Utils.curtime() clock to close the task. With
      * onebacktime 0, a press at 10000 passes 0+2500 < 10000, shows the toast and stores 10000. A
      * press at 11000 fails 12500 < 11000 and calls finishAndRemoveTask, while a press at 13000
      * would show the toast again.
      */
     public void onBackPressed() {
          long curtime = Utils.curtime();
          if (onebacktime + 2500 < curtime) {
               Utils.customToast(this, R.string.on_back, Toast.LENGTH_SHORT);
               onebacktime = curtime;
          } else {
               finishAndRemoveTask();
          }
     }

     protected void onCreate(Bundle bundle) {
          super.onCreate(bundle);
          setTitle("");
          listView = new ExpandableListView(this);
          listView.setGroupIndicator(null);
          // The listener maps the tapped row back to the list field by position, so group order
          // must match the sorted list the adapter was built from.
          listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
               public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // Returns true only when startActivity did not throw; a failed launch is
                    // swallowed and reported as not handled.
                    boolean launched = false;
                    try {
                         Intent intent = new Intent();
                         intent.setClassName(list.get(groupPosition).packageName, list.get(groupPosition).activities[childPosition].name);
                         // NEW_TASK starts the target in a task of its own instead of this
                         // activity's task.
                         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                         startActivity(intent);
                         launched = true;
                    } catch (Exception e) {
                    }
                    return launched;
               }
          });
          root = new FrameLayout(this);
          setContentView(root);
          // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, hence the version check.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          }
          loading = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
          root.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
          // Package queries and icon and label loading run off the UI thread; views are touched
          // only inside the runOnUiThread block below.
          new Thread(new Runnable() {
               @Override
               public void run() {
                    PackageManager pm = getPackageManager();
                    list = new ArrayList<ApplicationItem>();
                    for (PackageInfo info : pm.getInstalledPackages(0)) {
                         String packageName = info.applicationInfo.packageName;
                         String labelName = info.applicationInfo.loadLabel(pm).toString();
                         Drawable icon = info.applicationInfo.loadIcon(pm);
                         // Falls back to an empty array if the activity lookup throws; the lookup
                         // can also yield null for a package with no activities, which
                         // getChildrenCount counts as zero.
                         ActivityInfo[] activities = new ActivityInfo[0];
                         try {
                              activities = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
                         } catch (final Exception e) {
                         }
                         list.add(new ApplicationItem(packageName, labelName, icon, activities));
                    }
                    // Case-insensitive order, so a label 'alpha' sorts before 'Beta'.
                    Collections.sort(list, new Comparator<ApplicationItem>() {
                         public int compare(ApplicationItem item1, ApplicationItem item2) {
                              return item1.labelName.compareToIgnoreCase(item2.labelName);
                         }
                    });
                    runOnUiThread(new Runnable() {
                         public void run() {
                              ApplicationListAdapter adapter = new ApplicationListAdapter(LaunchActivity.this, list);
                              listView.setAdapter(adapter);
                              // The progress bar is removed before the list is added, so the
                              // FrameLayout shows only the list.
                              root.removeView(loading);
                              root.addView(listView);
                         }
                    });
               }
          }).start();
     }

     /**
      * Item ids 1, 2 and 3 are the values onOptionsItemSelected switches on, so the two methods
      * must stay in step.
      */
     public boolean onCreateOptionsMenu(Menu menu) {
          super.onCreateOptionsMenu(menu);
          MenuItem item = menu.add(0, 1, 1, getString(R.string.app_name));
          item.setIcon(2130837512);
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item = menu.add(0, 2, 2, getString(R.string.menu_refresh));
          item.setIcon(2130837505);
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item = menu.add(0, 3, 3, getString(R.string.exit));
          item.setIcon(2130837507);
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          return true;
     }

     public boolean onOptionsItemSelected(MenuItem item) {
          switch (item.getItemId()) {
               case 1:
                    startActivity(new Intent(this, UninstallerActivity.class));
                    finish();
                    break;
               case 2:
                    // recreate reruns onCreate, which starts a fresh worker thread and rebuilds
                    // the list, acting as a refresh.
                    recreate();
                    break;
               case 3:
                    finishAndRemoveTask();
                    break;
          }
          return super.onOptionsItemSelected(item);
     }

     ExpandableListView listView;
     /**
      * Assigned and filled on the worker thread in onCreate, then read by the adapter and the
      * child click listener.
      */
     ArrayList<ApplicationItem> list;

     /**
      * Presents the ApplicationItem list in two levels: groups are packages, and children are the
      * entries of each item's activities array.
      */
     public class ApplicationListAdapter extends BaseExpandableListAdapter {

          private ArrayList<ApplicationItem> list;
          private Context context;

          public ApplicationListAdapter(Context context, ArrayList<ApplicationItem> list) {
               this.list = list;
               this.context = context;
          }

          public ActivityInfo getChild(int groupPosition, int childPosition) {
               return list.get(groupPosition).activities[childPosition];
          }

          /**
           * Ids are plain positions; returning true from hasStableIds holds because the list is
           * not changed after the adapter is created.
           */
          public long getChildId(int groupPosition, int childPosition) {
               return childPosition;
          }

          /**
           * Inflates a new row on every call, loads the child's icon and label through the
           * activity's PackageManager, and shows the activity's class name under the label.
           */
          public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
               View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);
               View img = view.findViewById(R.id.item_icon);
               TextView label = (TextView) view.findViewById(R.id.item_label);
               TextView name = (TextView) view.findViewById(R.id.item_name);
               img.setBackgroundDrawable(list.get(groupPosition).activities[childPosition].loadIcon(getPackageManager()));
               label.setText(list.get(groupPosition).activities[childPosition].loadLabel(getPackageManager()));
               name.setText(list.get(groupPosition).activities[childPosition].name);
               return view;
          }

          public int getChildrenCount(int groupPosition) {
               // A null activities array counts as zero children, so such a package shows as a
               // group with nothing under it.
               return list.get(groupPosition).activities == null ? 0 : list.get(groupPosition).activities.length;
          }

          public ApplicationItem getGroup(int groupPosition) {
               return list.get(groupPosition);
          }

          public int getGroupCount() {
               return list.size();
          }

          public long getGroupId(int groupPosition) {
               return groupPosition;
          }

          /**
           * Group rows use the icon and label loaded once on the worker thread, plus the package
           * name.
           */
          public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
               View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_item, null);
               View img = view.findViewById(R.id.group_icon);
               TextView label = (TextView) view.findViewById(R.id.group_label);
               TextView name = (TextView) view.findViewById(R.id.group_name);
               img.setBackgroundDrawable(list.get(groupPosition).icon);
               label.setText(list.get(groupPosition).labelName);
               name.setText(list.get(groupPosition).packageName);
               return view;
          }

          public boolean hasStableIds() {
               return true;
          }

          public boolean isChildSelectable(int groupPosition, int childPosition) {
               return true;
          }

     }

     /**
      * One package's data captured on the worker thread; activities may be empty or null.
      */
     public class ApplicationItem {

          String packageName;
          String labelName;
          Drawable icon;
          ActivityInfo[] activities;

          public ApplicationItem(String packageName, String labelName, Drawable icon, ActivityInfo[] activities) {
               this.packageName = packageName;
               this.labelName = labelName;
               this.icon = icon;
               this.activities = activities;
          }

     }

}
