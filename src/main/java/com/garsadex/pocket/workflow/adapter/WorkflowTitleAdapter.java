/*
 * Builds the section header views for SectionedAdapter. A recycled header, which must be a
 * TextView, is reused; otherwise the title layout is inflated. The caption is shown as given,
 * except that the no_title string is shown as the other_title string.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.workflow.manager.adapter.SectionedAdapter;
import com.garsadex.procuratorate.R;

public class WorkflowTitleAdapter extends SectionedAdapter
{
    private Context context;

    public WorkflowTitleAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    protected View getHeaderView(String caption, int index, View v, ViewGroup list)
    {
        TextView view;
        if (v == null)
        {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.title, list, false);
        }
        else
        {
            view = (TextView) v;

        }
        view.setText(caption.equals(context.getString(R.string.no_title)) ? context.getString(R.string.other_title) : caption);
        return (view);
    }

}
