/*
 * Debug screen for managing two persisted host lists, web hosts and debug hosts, each shown in its
 * own RecyclerView through a HostListAdapter. For each list the activity loads the hosts and the
 * selected index from DebugDataUtil, then hands the same List object to the adapter. Removals made
 * by the adapter and additions made by the add dialog therefore act on one shared list, which the
 * callbacks then save back. Selecting a host, or deleting the selected one, saves the new index
 * and triggers WeexUtil.reloadDebug.
 */
package com.fenmefen.weex.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.util.ListUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.R;
import com.fenmefen.weex.adapter.HostListAdapter;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.weex.util.WeexUtil;

import java.util.ArrayList;
import java.util.List;

public class DebugSettingActivity extends AppCompatActivity {

    private RecyclerView mWebHost;
    private HostListAdapter mWebHostAdapter;
    private List<String> mWebHostList;
    /**
     * Index of the selected web host in mWebHostList, or -1 when none is selected; kept in step
     * with the adapter's own copy through the callbacks.
     */
    private int mWebIndex = -1;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_setting);
        ViewUtil.hideActionBar(this, true);

        // Must run before the adapter is built, because the adapter constructor takes the list and
        // index this sets.
        initWebHosts();
        mWebHost = (RecyclerView) findViewById(R.id.rcvWebHosts);
        LinearLayoutManager webManager = new LinearLayoutManager(this);
        mWebHost.setLayoutManager(webManager);
        mWebHostAdapter = new HostListAdapter(mWebHostList, mWebIndex, mSelWebHostCB, mDelWebHostCB);
        mWebHost.setAdapter(mWebHostAdapter);
        mWebHost.setItemAnimator(new DefaultItemAnimator());

        btnAddWebHost = (Button) findViewById(R.id.btnAddWebHost);
        btnAddWebHost.setOnClickListener(mAddWebHostCB);

        initDebugHosts();
        mRcDebugHost = (RecyclerView) findViewById(R.id.rcvDebugHosts);
        LinearLayoutManager debugManager = new LinearLayoutManager(this);
        mRcDebugHost.setLayoutManager(debugManager);
        mDebugHostAdapter = new HostListAdapter(mDebugHostList, mDebugIndex, mSelDebugHostCB, mDelDebugHostCB);
        mRcDebugHost.setAdapter(mDebugHostAdapter);
        mRcDebugHost.setItemAnimator(new DefaultItemAnimator());

        btnAddDebugHost = (Button) findViewById(R.id.btnAddDebugHost);
        btnAddDebugHost.setOnClickListener(mAddDebugHostCB);

        // The back button just runs the normal back handling, closing this screen.
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Uses the stored list only when ListUtil reports it non-empty, and otherwise a new ArrayList,
     * so the list shared with the adapter and the add dialog is never null and can be appended to.
     */
    private void initWebHosts() {
        List<String> webHosts = DebugDataUtil.getWebHosts();
        if (ListUtil.isNotEmpty(webHosts)) {
            mWebHostList = webHosts;
        } else {
            mWebHostList = new ArrayList<>();
        }
        mWebIndex = DebugDataUtil.getWebHostIndex();
    }

    /**
     * Runs after the adapter has already removed the row from the shared list and adjusted the
     * index, so this only persists both; a reload happens only when the deleted host was the
     * selected one, which the adapter reports as selIndex -1.
     */
    private HostListAdapter.DelCallBack mDelWebHostCB = new HostListAdapter.DelCallBack() {
        @Override
        public void onDel(int position, int selIndex) {
            mWebIndex = selIndex;
            DebugDataUtil.saveWebHosts(mWebHostList);
            DebugDataUtil.saveWebHostIndex(mWebIndex);
            if (mWebIndex == -1) {
                WeexUtil.reloadDebug(DebugSettingActivity.this);
            }
        }
    };

    /**
     * Persists the tapped position as the selected web host and reloads at once, unlike adding a
     * host, which never changes the selection.
     */
    private HostListAdapter.SelCallBack mSelWebHostCB = new HostListAdapter.SelCallBack() {
        @Override
        public void onSel(int position) {
            mWebIndex = position;

            DebugDataUtil.saveWebHostIndex(mWebIndex);
            WeexUtil.reloadDebug(DebugSettingActivity.this);
        }
    };

    private Button btnAddWebHost;

    /**
     * Opens an input dialog; the empty onInput callback means nothing happens per keystroke, and
     * the text is read only when the positive button is pressed.
     */
    private View.OnClickListener mAddWebHostCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new MaterialDialog.Builder(DebugSettingActivity.this)
                    .title("添加其他Web Host")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("请输入Host", null, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {}
                    })
                    .positiveText("添加")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The entered text is appended as typed, with no check for duplicates;
                            // notifyDataSetChanged works because the adapter holds this same list.
                            mWebHostList.add(dialog.getInputEditText().getText().toString());
                            DebugDataUtil.saveWebHosts(mWebHostList);

                            mWebHostAdapter.notifyDataSetChanged();
                        }
                    })
                    .negativeText("取消")
                    .show();
        }
    };

    private RecyclerView mRcDebugHost;
    private HostListAdapter mDebugHostAdapter;
    private List<String> mDebugHostList;
    /**
     * Selected index into mDebugHostList, -1 for none, mirrored in the debug adapter the same way
     * as mWebIndex.
     */
    private int mDebugIndex = -1;

    private void initDebugHosts() {
        List<String> debugHosts = DebugDataUtil.getDebugHosts();
        if (ListUtil.isNotEmpty(debugHosts)) {
            mDebugHostList = debugHosts;
        } else {
            mDebugHostList = new ArrayList<>();
        }
        mDebugIndex = DebugDataUtil.getDebugHostIndex();
    }

    /**
     * Same flow as the web-host delete callback, persisting through saveDebugHost and
     * saveDebugHostIndex.
     */
    private HostListAdapter.DelCallBack mDelDebugHostCB = new HostListAdapter.DelCallBack() {
        @Override
        public void onDel(int position, int selIndex) {
            mDebugIndex = selIndex;
            DebugDataUtil.saveDebugHost(mDebugHostList);
            DebugDataUtil.saveDebugHostIndex(mDebugIndex);
            if (mDebugIndex == -1) {
                WeexUtil.reloadDebug(DebugSettingActivity.this);
            }
        }
    };

    private HostListAdapter.SelCallBack mSelDebugHostCB = new HostListAdapter.SelCallBack() {
        @Override
        public void onSel(int position) {
            mDebugIndex = position;
            DebugDataUtil.saveDebugHostIndex(mDebugIndex);
            // Choosing a debug host also switches the stored Weex debug flag on before the reload;
            // deleting the selected debug host does not change this flag.
            DebugDataUtil.setWeexDebug(true);
            WeexUtil.reloadDebug(DebugSettingActivity.this);
        }
    };

    private Button btnAddDebugHost;

    /**
     * Same dialog flow as the web-host add listener; the new host joins the debug list without
     * being selected.
     */
    private View.OnClickListener mAddDebugHostCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new MaterialDialog.Builder(DebugSettingActivity.this)
                    .title("添加其他Debug Host")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("请输入Host", null, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {}
                    })
                    .positiveText("添加")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            mDebugHostList.add(dialog.getInputEditText().getText().toString());
                            DebugDataUtil.saveDebugHost(mDebugHostList);

                            mDebugHostAdapter.notifyDataSetChanged();
                        }
                    })
                    .negativeText("取消")
                    .show();
        }
    };
}
