/*
 * Lists customers that resemble some input, each in three text lines: the name, the contacts and
 * the followers. Part of the name, or a matching mobile or phone number, is drawn in matchColor
 * according to the entity's matchType and matchedValue. In choose mode a button on each row hands
 * that row's entity to an OnItemChooseListener. The button finds the entity through its tag, which
 * is reset on every bind. Contact names are masked for customers the user can neither view nor
 * manage.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.pocket.customer.net.SimilarCustomerResponse;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

import java.util.Iterator;
import java.util.List;

public class SimilarCustomerAdapter extends BaseAdapter{

    /**
     * The list is held by reference. getCount and getItem read it directly, so changes to it show
     * up once the list redraws.
     */
    private List<SimilarCustomerResponse.SimilarCustomerLineEntity> entities;
    /**
     * Read once from resources in the constructor and used for every highlight span.
     */
    private int matchColor;
    private LayoutInflater inflater;

    /**
     * Read in getView. The click listener is attached only when a row view is first created, so
     * choose mode and the listener should be set before the first rows are built.
     */
    private boolean chooseMode;
    private OnItemChooseListener chooseListener;

    private Context context;

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public void setOnItemChooseListener(OnItemChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public SimilarCustomerAdapter(Context context, List<SimilarCustomerResponse.SimilarCustomerLineEntity> entities) {
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.matchColor = context.getResources().getColor(R.color.public_dotting_color);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    /**
     * Rows have no ids of their own, so the position is used as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimilarCustomerViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_similar_3_lines, parent, false);
            holder = new SimilarCustomerViewHolder();

            holder.lineOne = (TextView) convertView.findViewById(R.id.tv_line_one);
            holder.lineTwo = (TextView) convertView.findViewById(R.id.tv_line_two);
            holder.lineThree = (TextView) convertView.findViewById(R.id.tv_line_three);
            holder.topDivider = convertView.findViewById(R.id.v_top_divider);
            holder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
            holder.middleDivider = convertView.findViewById(R.id.v_middle_divider);
            holder.chooseButton = (TextView) convertView.findViewById(R.id.tv_choose_it);

            // Rows created while choose mode is off, or before a listener is set, never get the
            // click listener, even after being recycled.
            if(chooseMode && chooseListener != null) {
                holder.chooseButton.setOnClickListener(chooseClickListener);
            }

            // The holder is stored as the tag of the row view. The choose button carries its own,
            // separate tag.
            convertView.setTag(holder);
        } else {
            holder = (SimilarCustomerViewHolder) convertView.getTag();
        }

        SimilarCustomerResponse.SimilarCustomerLineEntity entity = (SimilarCustomerResponse.SimilarCustomerLineEntity) getItem(position);

        if(entity == null) {
            return null;
        }

        CustomerLineVo customerLine = entity.customerLine;

        // The entity is set as the button's tag on each bind, so a recycled button reports the
        // entity of the row it now shows.
        if(chooseMode && chooseListener != null) {
            holder.chooseButton.setTag(entity);
        }

        // Outside choose mode these views are not touched here and keep whatever visibility the
        // layout gives them.
        if(chooseMode) {
            if(entity.customerLine.canView || entity.customerLine.canManage) {
                holder.middleDivider.setVisibility(View.VISIBLE);
                holder.chooseButton.setVisibility(View.VISIBLE);
            } else {
                holder.middleDivider.setVisibility(View.GONE);
                holder.chooseButton.setVisibility(View.GONE);
            }
        }

        String name = "";

        if(entity.customerLine != null && entity.customerLine.name != null) {
            name = entity.customerLine.name;
        }

        // Both sides are upper-cased, so the search ignores case. For example, the name "Acme Ltd"
        // with matchedValue "me" gives index 2 and length 2, which highlights "me".
        String nameUpper = name.toUpperCase();

        int searchKeyIndex = 0;
        if(entity.matchedValue != null) {
            searchKeyIndex = nameUpper.indexOf(entity.matchedValue.toUpperCase());
        }

        if(searchKeyIndex < 0) {
            searchKeyIndex = 0;
        }

        // The highlight length is the length of the matched value even when its index fell back to
        // 0, capped at the end of the name.
        int keyLength = entity.matchedValue != null
                ? Math.min(entity.matchedValue.length(), name.length() - searchKeyIndex) : 0;

        // The builder is always built, but the span is added only for NAME matches. Line one uses
        // the styled text only in that case and the plain name otherwise.
        final SpannableStringBuilder builder =
                appendHighlighted(null, name, searchKeyIndex, keyLength, entity.matchType == SimilarCustomerResponse.MatchType.NAME);

        holder.lineOne.setText(entity.matchType == SimilarCustomerResponse.MatchType.NAME ? builder : name);

        SpannableStringBuilder contactLineBuilder = null;
        List<CustomerLineVo.CustomerLineContactVo> contacts = entity.customerLine.contacts;

        // Line two is cleared first so that a recycled row shows no stale contacts while this
        // row's text is built.
        holder.lineTwo.setText("");

        if(contacts != null) {
            boolean contactsTextSet = false;
            // The builder starts with the translated "contact" label and a colon. Contacts follow,
            // separated by the comma string, and matched numbers go in brackets after each name.
            contactLineBuilder = new SpannableStringBuilder(context.getString(R.string.contact) + ": ");

            for(CustomerLineVo.CustomerLineContactVo contact : contacts) {
                String contactName = contact.contactName;
                // Contacts with no name are skipped completely, along with their numbers.
                if (TextUtils.isEmpty(contactName)) {
                    continue;
                }
                // 销售只能看到用户未保密的名字
                if (!customerLine.canManage && !customerLine.canView) {
                    // The first character is kept and every later one becomes an asterisk, so
                    // "abcd" becomes "a***". A one-character name stays as it is.
                    contactName = contactName.substring(0, 1) + contactName.substring(1).replaceAll(".", "*");
                }
                // The comma goes before every contact except the first one that gets shown.
                if (contactsTextSet) {
                    contactLineBuilder.append(context.getString(R.string.comma));
                }
                contactsTextSet = true;
                contactLineBuilder.append(contactName);

                // Numbers are added only for the number type given by matchType, and only when the
                // trimmed number equals matchedValue exactly.
                boolean mobileSet = false;
                if(contact.mobiles!=null && contact.mobiles.size() > 0) {
                    for(String mobile : contact.mobiles) {
                        if(mobile!=null) {
                            mobile = mobile.trim();
                        } else {
                            continue;
                        }
                        if(entity.matchType == SimilarCustomerResponse.MatchType.MOBILE && mobile.equals(entity.matchedValue)) {
                            // The opening bracket is added only once, before the first matched
                            // mobile.
                            if(!mobileSet) {
                                contactLineBuilder.append("(");
                            }
                            // Each number is added with a trailing space, and the highlight covers
                            // only the number. Two matched mobiles are therefore separated by that
                            // space alone.
                            contactLineBuilder = appendHighlighted(contactLineBuilder, mobile + " ",
                                    0, mobile.length(), true);
                            mobileSet = true;
                        }
                    }
                }

                boolean phoneSet = false;

                if(contact.phones!=null && contact.phones.size() > 0) {
                    for(String phone : contact.phones) {
                        if(phone!=null) {
                            phone = phone.trim();
                        } else {
                            continue;
                        }
                        if(entity.matchType == SimilarCustomerResponse.MatchType.PHONE && phone.equals(entity.matchedValue)) {
                            // A matched phone opens the bracket if no number has been added yet.
                            // Otherwise it follows a comma.
                            if(!mobileSet && !phoneSet) {
                                contactLineBuilder.append("(");
                            } else {
                                contactLineBuilder.append(context.getString(R.string.comma));
                            }
                            contactLineBuilder = appendHighlighted(contactLineBuilder, phone + " ",
                                    0, phone.length(), true);
                            phoneSet = true;
                        }
                    }
                }

                // The bracket is closed only if this contact had at least one matched number.
                if(phoneSet || mobileSet) {
                    contactLineBuilder.append(")");
                }
            }

            // When every contact was skipped, line two is hidden even though the label was built.
            if(!contactsTextSet) {
                holder.lineTwo.setVisibility(View.GONE);
            } else {
                holder.lineTwo.setText(contactLineBuilder);
                holder.lineTwo.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lineTwo.setVisibility(View.GONE);
        }


        // Line three is the translated follower label followed by the names from joinStrings, or
        // by nothing when there are none.
        holder.lineThree.setText(context.getString(R.string.follow_man) + ": " + joinStrings(entity.customerLine.followerNames));

        return convertView;

    }

    /**
     * Appends str to builder, or to a new builder when builder is null. When highlight is set, it
     * colors the range from highlightStart for highlightLength characters, and that range must lie
     * inside str.
     */
    private SpannableStringBuilder appendHighlighted(SpannableStringBuilder builder, String str, int highlightStart, int highlightLength,
               boolean  highlight) {
        SpannableStringBuilder result = builder != null ? builder : new SpannableStringBuilder();

        // A null string appends nothing, and the builder is returned as it was.
        if(str == null) {
            return result;
        }

        SpannableStringBuilder segment = new SpannableStringBuilder(str);

        // The span is put on the segment before it is appended, so its offsets are measured from
        // the start of str and not from the start of the builder.
        if(highlight) {
            segment.setSpan(new ForegroundColorSpan(matchColor),
                    highlightStart, highlightStart + highlightLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        result.append(segment);

        return result;
    }

    private class SimilarCustomerViewHolder {
        public TextView lineOne;
        public TextView lineTwo;
        public TextView lineThree;
        public View topDivider;
        public View bottomDivider;
        public View middleDivider;
        public TextView chooseButton;
    }

    /**
     * Joins names with ", ". Null or empty gives "", one element is returned as it is, and for
     * example "A" and "B" give "A, B".
     */
    private String joinStrings(List<String> strs) {
        if(strs != null && strs.size() > 0) {
            if(strs.size() == 1) {
                return strs.get(0);
            }
        } else {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> it = strs.iterator();
        for(int i = 0; it.hasNext(); i++) {
            String str = it.next();
            if(i > 0) {
                sb.append(", ");
            }
            sb.append(str);
        }

        return sb.toString();
    }

    /**
     * Receives the entity of the row whose choose button was tapped.
     */
    public interface OnItemChooseListener {
        void onItemChoose(SimilarCustomerResponse.SimilarCustomerLineEntity entity);
    }

    /**
     * A single listener is shared by every row. It finds the entity through the tapped button's
     * tag, not through a position.
     */
    private View.OnClickListener chooseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The instanceof check skips buttons whose tag is not an entity, such as a button that
            // has not been bound yet.
            if (tag instanceof SimilarCustomerResponse.SimilarCustomerLineEntity) {
                SimilarCustomerResponse.SimilarCustomerLineEntity entity = (SimilarCustomerResponse.SimilarCustomerLineEntity)tag;
                if(chooseListener != null) {
                    chooseListener.onItemChoose(entity);
                }
            }

        }
    };
}
