/*
 * RecyclerView adapter that shows a list of host strings with a delete button on each row and a
 * select button on every row except the selected one. It edits the caller's List in place and
 * tracks the selected row in mSelIndex, with -1 meaning none. Each click first updates that state
 * and rebinds all rows, then reports to the optional SelCallBack or DelCallBack.
 */
package com.fenmefen.weex.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miriro.util.SystemUtil;
import com.fenmefen.jrmobile.R;

import java.util.List;

public class HostListAdapter extends RecyclerView.Adapter<HostListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: removals here are seen by the caller, and items the caller
     * adds show up after it notifies this adapter.
     */
    private List<String> mIpList;
    private int mSelIndex;
    private SelCallBack mSelCallBack;
    private DelCallBack mDelCallBack;

    public HostListAdapter(List<String> ipList,
                           int selIndex,
                           SelCallBack selCallBack,
                           DelCallBack delCallBack) {
        this.mIpList = ipList;
        this.mSelIndex = selIndex;
        this.mSelCallBack = selCallBack;
        this.mDelCallBack = delCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.host_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String ip = mIpList.get(position);

        holder.setIp(ip);
        holder.setDelCallback(position);
        holder.setSelCallback(position);
        // Only the row equal to mSelIndex gets the selected look, so with -1 every row shows its
        // select button.
        if (mSelIndex == position) {
            holder.setOnSel(position);
        } else {
            holder.setOnUnSel(position);
        }
    }

    @Override
    public int getItemCount() {
        return mIpList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mIp;
        private ImageButton mBtnDel;
        private ImageButton mBtnSel;

        public ViewHolder(View itemView) {
            super(itemView);
            mIp = (TextView) itemView.findViewById(R.id.tvHost);
            mBtnDel = (ImageButton) itemView.findViewById(R.id.btnDel);
            mBtnSel = (ImageButton) itemView.findViewById(R.id.btnSel);
        }

        public void setIp(String ip) {
            mIp.setText(ip);
        }

        /**
         * position is fixed when the row is bound; notifyDataSetChanged after each click rebinds
         * every row so their listeners get current positions.
         */
        public void setDelCallback(final int position) {
            mBtnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIpList.remove(position);
                    // Keeps mSelIndex on the same host after removal: with hosts [a, b, c] and c
                    // selected at 2, deleting a at 0 shifts c to 1 and the index to 1; deleting c
                    // itself gives -1; deleting a row after the selection leaves it unchanged.
                    if (position == mSelIndex) {
                        mSelIndex = -1;
                    } else if (position < mSelIndex) {
                        mSelIndex--;
                    }
                    notifyDataSetChanged();
                    if (mDelCallBack != null) {
                        // The callback gets the already adjusted index, so the caller can save it
                        // directly.
                        mDelCallBack.onDel(position, mSelIndex);
                    }
                }
            });
        }

        public void setSelCallback(final int position) {
            mBtnSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelIndex = position;
                    notifyDataSetChanged();
                    if (mSelCallBack != null) {
                        mSelCallBack.onSel(position);
                    }
                }
            });
        }

        public void setOnSel(int position) {
            // getColor(int) is used on versions before M, and from M on the overload taking a
            // theme, passed here as null.
            if (SystemUtil.isSDKLowerThan(Build.VERSION_CODES.M)) {
                mIp.setTextColor(mIp.getResources().getColor(R.color.light_blue));
            } else {
                mIp.setTextColor(mIp.getResources().getColor(R.color.light_blue, null));
            }
            mBtnSel.setVisibility(View.GONE);
        }

        public void setOnUnSel(int position) {
            if (SystemUtil.isSDKLowerThan(Build.VERSION_CODES.M)) {
                mIp.setTextColor(mIp.getResources().getColor(R.color.black));
            } else {
                mIp.setTextColor(mIp.getResources().getColor(R.color.black, null));
            }
            mBtnSel.setVisibility(View.VISIBLE);
        }

    }

    public interface SelCallBack {
        void onSel(int position);
    }

    public interface DelCallBack {
        void onDel(int position, int selIndex);
    }

}
