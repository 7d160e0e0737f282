/*
 * Lists help topics and opens a dedicated screen for the one tapped. The entries list is built
 * when the activity instance is created: six fixed topics, plus a data-retrieve topic only when
 * Helper.isFeatureEnabled() is true. HelpAdapter renders each entry's title. HelpItemClickListener
 * maps the tapped position back to its entry and dispatches on the title resource id. Adapter and
 * listener both read the same entries list, so its order decides both what is shown and what each
 * row opens. The class also declares an update-message handler and openVersionUpdate with the same
 * behaviour as the about screen.
 */
package cn.dradaria.cloud.usercenter.sync.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.ImportDataGuideActivity;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.VersionUpdateActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.CloudAccountUsageActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.CloudBakUseGuideActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.CloudUseGuideActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.SpaceDataManageActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.SpaceDataRestoreActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.SpaceNotEnoughActivity;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.base.Helper;

import java.util.ArrayList;

public class SettingHelpActivity extends NBBaseActivity {
    /**
     * Created in onCreate, once the inflater is available.
     */
    private SettingHelpActivity.HelpAdapter adapter = null;
    private Context context;
    /**
     * Anonymous ArrayList subclass filled in its instance initializer. It runs during field
     * initialisation of each activity instance, before onCreate. Every entry passes the same id
     * for title and subtitle.
     */
    private ArrayList<SettingHelpActivity.HelpEntry> entries = new ArrayList<SettingHelpActivity.HelpEntry>() {
        {
            add(new SettingHelpActivity.HelpEntry(R.string.cloud_user_guide, R.string.cloud_user_guide));
            add(new SettingHelpActivity.HelpEntry(R.string.cloud_account_usage, R.string.cloud_account_usage));
            add(new SettingHelpActivity.HelpEntry(R.string.cloud_bak_use_guide, R.string.cloud_bak_use_guide));
            add(new SettingHelpActivity.HelpEntry(R.string.space_data_manage, R.string.space_data_manage));
            add(new SettingHelpActivity.HelpEntry(R.string.space_data_restore, R.string.space_data_restore));
            add(new SettingHelpActivity.HelpEntry(R.string.space_not_enough, R.string.space_not_enough));
            // With the flag on, the list has 7 entries (positions 0–6); with it off, it has 6
            // entries (positions 0–5).
            if (Helper.isFeatureEnabled()) {
                add(new SettingHelpActivity.HelpEntry(R.string.data_retrieve, R.string.data_retrieve));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        configureToolbar(R.string.setting_help);
        context = this;
        ListView listView = (ListView) findViewById(R.id.heip_lv);
        LayoutInflater inflater = LayoutInflater.from(this);
        adapter = new SettingHelpActivity.HelpAdapter(inflater);
        // The adapter is attached before the click listener, and both read entries, which never
        // changes after construction.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SettingHelpActivity.HelpItemClickListener());
    }

    private class HelpItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes entries directly, because the adapter shows entries in list
            // order. Dispatching on the resource id rather than the position keeps every mapping
            // correct whether or not the optional last entry exists.
            int stringId = entries.get(position).titleRes;
            // Each branch wraps startActivity in try/catch and prints any failure. A title id that
            // matches no branch does nothing.
            if (stringId == R.string.cloud_user_guide) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, CloudUseGuideActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringId == R.string.cloud_account_usage) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, CloudAccountUsageActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringId == R.string.cloud_bak_use_guide) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, CloudBakUseGuideActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringId == R.string.space_data_manage) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, SpaceDataManageActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringId == R.string.space_data_restore) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, SpaceDataRestoreActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringId == R.string.space_not_enough) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, SpaceNotEnoughActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stringId == R.string.data_retrieve) {
                try {
                    Intent intent = new Intent(SettingHelpActivity.this, ImportDataGuideActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class HelpAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public HelpAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Returns 6 or 7, depending on the flag read when entries was built.
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, not the HelpEntry. Code that needs
            // the entry reads entries.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Rows are inflated only when no recycled view is offered. The ViewHolder in the
            // view's tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                viewHolder.subTitleView = (TextView) convertView
                        .findViewById(R.id.item_sub_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SettingHelpActivity.HelpEntry entry = entries.get(position);

            // The int overload of setText resolves the string resource for the current locale.
            viewHolder.titleView.setText(entry.titleRes);

            // Set on every bind, so the subtitle stays hidden on recycled rows as well as new
            // ones.
            viewHolder.subTitleView.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder {
            TextView titleView = null;
            TextView subTitleView = null;
        }
    }

    /**
     * Pairs a title and a subtitle string resource id. titleRes is used both for display and as
     * the key the click listener dispatches on.
     */
    private class HelpEntry {
        int titleRes;
        int subTitleRes;

        public HelpEntry(int titleRes, int subTitleRes) {
            this.titleRes = titleRes;
            this.subTitleRes = subTitleRes;
        }
    }

    // Message codes from the update check: 5 network error, 6 new version, 7 no new version
    @SuppressLint("HandlerLeak")
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 6 opens VersionUpdateActivity with the message's bundle and finishes this
            // screen. Codes 7 and 5 show a long toast through context, which is set in onCreate.
            // Any other code is ignored.
            switch (msg.what) {
                case 6:
                    Bundle bundle = msg.getData();
                    openVersionUpdate(bundle);
                    LogUtil.i("SettingAboutActivity", "NEW_VERSION_PROMPT");
                    // Closing this screen after launching the update screen means back does not
                    // return to the help list.
                    finish();
                    break;
                case 7:
                    Toast.makeText(context, R.string.zas_new_version_now,
                            Toast.LENGTH_LONG).show();
                    LogUtil.i("SettingAboutActivity", "NO_NEW_VERSION_PROMPT");
                    break;
                case 5:
                    Toast.makeText(context,
                            R.string.zas_soft_update_netError, Toast.LENGTH_LONG)
                            .show();
                    LogUtil.i("SettingAboutActivity", "NET_ERR_PROMPT");
                    break;
            }
        }
    };

    public void openVersionUpdate(Bundle bundle) {
        Intent intent = new Intent(this, VersionUpdateActivity.class);
        // The bundle is forwarded whole under the "messageBundle" extra, matching the about
        // screen.
        intent.putExtra("messageBundle", bundle);
        startActivity(intent);
    }
}
