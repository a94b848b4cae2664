/*
 * Shows one group's workbench modules as cells with an icon, a title and an unread badge, and
 * passes cell clicks to AdapterCallBack. An icon with a path is loaded from the server via
 * ImgLoaderUtil; without a path the default drawable is shown. The badge is either a count capped
 * at "99+" or a plain dot, chosen by the module's showType. Every bind sets a new click listener
 * on the cell that captures that position's Workbench, so a recycled cell reports its current
 * module.
 */
package com.prirator.android.mt.teacher.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.Workbench;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 工作台一个分组的模块表格：图标、名称和未读（数字或红点，由模块的showType决定）
 */
public class WorkBenchAdapter extends BaseAdapter {

    private List<Workbench> datas;
    private LayoutInflater mInflater;
    private AdapterCallBack mCallBack;

    public WorkBenchAdapter(FragmentActivity activity, List<Workbench> datas, AdapterCallBack callBack) {
        this.datas = datas;
        this.mCallBack = callBack;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.operate_item, parent, false);
            vh.opeIv = (ImageView) convertView.findViewById(R.id.operate_iv);
            vh.opeNameTv = (TextView) convertView.findViewById(R.id.operate_tv);
            vh.noReadCountTv = (TextView) convertView.findViewById(R.id.no_read_count_tv);
            vh.opeUnreadIv = (ImageView) convertView.findViewById(R.id.operate_unread_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Workbench item = datas.get(position);
        vh.opeNameTv.setText(item.getTitle());
        if (StringUtils.isNotEmpty(item.getIcon())) {
            // The icon path is turned into a download URL by APPConfiguration and loaded together
            // with the default drawable id.
            ImgLoaderUtil.loadNetImgWithDefaultId(APPConfiguration.getDownloadFilesURL(item.getIcon()),
                    R.drawable.desk_bt_default, vh.opeIv, true);
        } else {
            // Setting the default explicitly replaces the icon a recycled cell showed for its
            // previous module.
            vh.opeIv.setImageResource(R.drawable.desk_bt_default);
        }

        // A null unread count counts as zero, which hides both badges.
        int unReadCount = item.getUnreadNum() == null ? 0 : item.getUnreadNum();
        if (unReadCount > 0) {
            // Only SHOW_TYPE_NUMBER shows a number; any other or null showType shows the dot.
            // Example: 120 unread in number mode shows "99+", and 5 shows "5".
            if (item.getShowType() != null && item.getShowType() == FTWorkbenchManager.SHOW_TYPE_NUMBER) {
                vh.opeUnreadIv.setVisibility(View.GONE);
                vh.noReadCountTv.setVisibility(View.VISIBLE);
                vh.noReadCountTv.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
            } else {
                vh.noReadCountTv.setVisibility(View.GONE);
                vh.opeUnreadIv.setVisibility(View.VISIBLE);
            }
        } else {
            // Every branch sets the visibility of both badge views, so a recycled cell never keeps
            // the last module's badge.
            vh.opeUnreadIv.setVisibility(View.GONE);
            vh.noReadCountTv.setVisibility(View.GONE);
        }

        // The listener covers the whole cell and replaces the one from the previous bind. A null
        // callback makes clicks do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView opeIv;
        ImageView opeUnreadIv;
        TextView opeNameTv;
        TextView noReadCountTv;
    }

    /**
     * 模块点击回调
     */
    public interface AdapterCallBack {
        void onItemClick(Workbench item);
    }
}
