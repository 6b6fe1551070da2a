/*
 * Base list screen that puts a FilterBar above the list and builds one filter column for each
 * Section that a subclass returns from getSections. The FilterBar calls back into onLoad for a
 * column's options, decorateItem for its icons, the decorator's onShow to pass over kind 2 header
 * views, and onItemSelected when an option is picked; onItemSelected updates the column label and
 * calls the onSectionSelected hook. For kind 1 columns, picking the second option opens the
 * contact chooser. The result comes back through onNewIntent and restoreSelectedContact, which
 * share the pendingSection and selectedContact fields.
 */
package com.garsadex.pocket.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.subscribe.common.BaseListActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseFilterBarListActivity extends BaseListActivity implements FilterBar.OnFilterItemListener,
        FilterBar.FilterEventListener, FilterBar.OnSingleItemDecorator {

    /**
     * Describes one filter column: each item's toString is its displayed text, and index is the
     * key that FilterBar passes back as sectionIndex.
     */
    public static class Section<T> {
        public int index;
        public List<T> items;
        public String subText;
        public TextUtils.TruncateAt ellipsize = null;

        // 1: the second item opens the contact chooser, 2: section with name and sub text views
        public int kind;
    }

    private FilterBar filterBar;
    private List<Section> sections;
    protected Contact selectedContact;
    /**
     * The kind 1 section whose chooser was opened; restoreSelectedContact needs it set, because it
     * writes the contact name into this section's label.
     */
    private Section pendingSection;

    /**
     * Header views of a kind 2 section, null until the decorator's onShow captures them.
     */
    private TextView sectionNameView;
    private TextView sectionSubTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before getSections, so an override can prepare the data that getSections returns.
        prepareSections();
        sections = getSections();
        // A null list becomes an empty one, so setupFilterBar and findSection can loop without a
        // null check, and the bar gets no columns.
        if (sections == null) {
            sections = new ArrayList<Section>();
        }
        findViewById(R.id.filter_bar_container).setVisibility(View.VISIBLE);

        setupFilterBar();
        getListController().setListBackground(Color.parseColor("#ffffff"));
    }

    public void prepareSections() {

    }

    public void setupFilterBar() {
        filterBar = (FilterBar) findViewById(R.id.filter_bar_cover);
        filterBar.setBackgroundColor(0xFFFAFAFA);
        filterBar.setLeftBtnShow(true);
        filterBar.clearFaces();
        filterBar.reset();
        filterBar.setSingleSelectItemDecorator(this);
        filterBar.setCheckController(new FilterBar.CheckController());
        filterBar.setOnSingleItemSelectListener(this);
        // Kind 2 columns use the custom section layout with a name view; all other kinds use the
        // default single face.
        for (Section section : sections) {
            if (section.kind == 2) {
                filterBar.addSingleFace(R.layout.my_filterbar_view_section, this, section.index);
                TextView tvSectionName = (TextView) filterBar.findViewById(R.id.tv_section_name);
                if (CollectionUtils.isNotEmpty(section.items)) {
                    tvSectionName.setText(section.items.get(0).toString());
                }
            } else {
                filterBar.addSingleFace(this, section.index);
            }
            List<?> items = section.items;
            if (CollectionUtils.isNotEmpty(items)) {

                // Sets the initial label: the sub text if set, else the first item. For example,
                // items [All, Mine] with no sub text show All, and a section without items gets no
                // label here.
                if (!TextUtils.isEmpty(section.subText)) {
                    filterBar.setSectionText(section.subText, section.index);
                } else {
                    filterBar.setSectionText(items.get(0).toString(), section.index);
                }

            }
            if (section != null) {
                filterBar.setEllipsize(section.ellipsize, section.index);
            }
        }

        filterBar.setDecorator(new FilterBar.FilterDecorator() {

            @Override
            public boolean onShow(View[] grandViews, View[] childViews, Map<Integer, Set<Integer>> checkedMaps, int index) {
                return false;
            }

            @Override
            public boolean onShow(View[] grandViews, View[] childViews, int faterIndex, int childIndex) {
                Section section = findSection(childIndex);
                // The header views of a kind 2 section are kept here; onItemSelected relies on them
                // being set first.
                if (grandViews != null && grandViews.length > 0 && section.kind == 2) {
                    sectionSubTextView = (TextView) grandViews[0].findViewById(R.id.tv_section_sub_text);
                    sectionNameView = (TextView) grandViews[0].findViewById(R.id.tv_section_name);
                }
                return false;
            }

            @Override
            public boolean onHide(View[] grandViews, View[] childViews, Map<Integer, Set<Integer>> checkedMaps, int index) {
                return false;
            }

            @Override
            public boolean onHide(View[] grandViews, View[] childViews, int faterIndex, int childIndex) {
                return false;
            }
        });

    }

    /**
     * Replaces the 0xFFFAFAFA background set in setupFilterBar; filterBar is assigned only there,
     * so call this after onCreate.
     */
    public void setFilterBarColor(int color) {
        this.filterBar.setBackgroundColor(color);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter_bar_listview;
    }

    public List<Section> getSections() {
        return null;
    }

    /**
     * groupIndex is the picked option's position and sectionIndex is the column key. On a kind 1
     * column, position 1 stores the section and opens the chooser, then returns early; any other
     * position drops the selected contact. After that, unless isSectionHandled says otherwise, the
     * label is updated and onSectionSelected runs. Every path returns 0.
     */
    @Override
    public int onItemSelected(int groupIndex, int sectionIndex) {
        Section section = findSection(sectionIndex);
        if (section != null) {
            if (section.kind == 1) {
                if (groupIndex == 1) {
                    pendingSection = section;
                    openContactChooser();
                    return 0;
                } else {
                    selectedContact = null;
                }
            }
            if (!isSectionHandled(section)) {
                List<?> items = section.items;
                // Position 0 on a column with sub text shows the sub text again rather than the
                // first item.
                if (groupIndex == 0 && !TextUtils.isEmpty(section.subText)) {
                    filterBar.setSectionText(section.subText, sectionIndex);
                } else if (section.kind == 2) {
                    // Position 0 hides the sub text. Other positions split the item at spaces, so
                    // Dept Sales sets the name to Sales and the sub text to Dept, while a single
                    // word fills only the sub text.
                    if (groupIndex == 0) {
                        sectionSubTextView.setVisibility(View.GONE);
                        sectionNameView.setText(items.get(groupIndex % items.size()).toString());
                    } else {
                        // item text is "<sub text> <name>"
                        String[] texts = items.get(groupIndex % items.size()).toString().split(" ");
                        if (sectionNameView != null && texts.length > 1) {
                            sectionNameView.setText(texts[1]);
                        }

                        if (sectionSubTextView != null && texts.length > 0) {
                            sectionSubTextView.setText(texts[0]);
                            sectionSubTextView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The modulo keeps the index in range; for example, position 4 with 3 items
                    // picks item 1. items must not be empty, because a size of 0 makes the modulo
                    // throw.
                    filterBar.setSectionText(items.get(groupIndex % items.size()).toString(), sectionIndex);
                }
                onSectionSelected(section, groupIndex);
            }
        }
        return 0;
    }

    /**
     * Resets the shared chooser parameters, then starts CommonChooseActivity for a normal person
     * choice with at most 2 people. The chosen contacts arrive later through onNewIntent, not as
     * an activity result.
     */
    public void openContactChooser() {
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setActivity(this).setMaxNum(2)
                .setEnabled(false).setChoiceMode(true);

        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Only type 1 is a returned contact choice; a missing extra reads as 0 and is ignored.
        int type = intent.getIntExtra("has_choose_type", 0);
        if (type == 1) {
            restoreSelectedContact();
        }
    }

    /**
     * Takes the first chosen contact; if none was chosen, the previous selectedContact is kept and
     * its name is written again. The shared chooser is cleared last so that a later return starts
     * empty.
     */
    public void restoreSelectedContact() {
        List<Contact> selectedContacts = MoaApplication.getInstance2().getRosterChooser().getContacts();
        if (CollectionUtils.isNotEmpty(selectedContacts)) {
            selectedContact = selectedContacts.get(0);
        }
        if (selectedContact != null) {
            filterBar.setSectionText(selectedContact.name, pendingSection.index);
            if (CollectionUtils.isNotEmpty(pendingSection.items)) {
                onContactSelected(selectedContact);
            }
        }
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    public void onContactSelected(Contact contact) {

    }

    public Section findSection(int sectionIndex) {
        Section findedSection = null;
        for (Section sec : sections) {
            if (sectionIndex == sec.index) {
                findedSection = sec;
                break;
            }
        }
        return findedSection;
    }

    /**
     * Returning true makes onItemSelected skip its label update and the onSectionSelected call.
     */
    public boolean isSectionHandled(Section section) {
        return false;
    }

    public void onSectionSelected(Section section, int position) {

    }

    /**
     * Handles only kind 1 sections with view type 1, showing a check image when checkState is 1
     * and a visible arrow otherwise, then returns true; any other case returns false. sectionIndex
     * must match a section, because kind is read without a null check.
     */
    @Override
    public boolean decorateItem(ImageView imageView, int viewType, int checkState, int sectionIndex) {
        Section section = findSection(sectionIndex);
        boolean handled = false;
        if (section.kind == 1 && viewType == 1) {
            if (checkState == 1) {
                imageView.setImageResource(R.drawable.list_item_check);
            } else {
                imageView.setImageResource(R.drawable.contents_arrow);
                imageView.setVisibility(View.VISIBLE);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onLoad(FilterBar.FilterOptionsHolder poulateTarget, int sectionIndex) {
        // Kind 1 builds a copy of its items, so the contact suffix never enters section.items.
        // With a contact chosen, the second item becomes, for example, Others(name), and -1 is
        // passed instead of 0. Other kinds pass their items unchanged with -1.
        Section section = findSection(sectionIndex);
        if (section != null) {
            if (section.kind == 1) {
                // A null items list is replaced and stored back, so later calls see an empty list.
                if (section.items == null) {
                    section.items = new ArrayList<Object>();
                }
                List<Object> items = new ArrayList<Object>();
                for (int i = 0; i < section.items.size(); i++) {
                    if (i == 1 && selectedContact != null) {
                        items.add(section.items.get(i) + "(" + selectedContact.name + ")");
                    } else {
                        items.add(section.items.get(i));
                    }
                }
                if (selectedContact == null) {
                    poulateTarget.setOptions(items, 0, sectionIndex);
                } else {
                    poulateTarget.setOptions(items, -1, sectionIndex);
                }
            } else {
                poulateTarget.setOptions(section.items, -1, sectionIndex);
            }
        }
    }

    @Override
    public void retry(FilterBar.FilterOptionsHolder holder, int type) {
    }

    @Override
    public void onReload(FilterBar.FilterOptionsHolder holder, int type) {
    }
}
