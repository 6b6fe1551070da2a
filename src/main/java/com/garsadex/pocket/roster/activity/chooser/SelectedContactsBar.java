/*
 * Drives a horizontal strip of chosen contacts and groups and a confirm button, both found in the
 * activity's layout. The items list backs the strip's adapter. insertContact, addGroup,
 * toggleContact, toggleGroup and clearSelection change that list, notify the adapter, then set the
 * button label to the confirm text plus the count and, when disableWhenEmpty is set, enable the
 * button only while the list has entries. Tapping a chip removes it from the strip and from the
 * app-wide selection (the roster chooser for contacts, the pending groups for groups), then tells
 * the OnItemRemovedListener. The constructor calls initViews, so the activity's content view with
 * those ids must already be set.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactsBar {

	private FragmentActivity activity;
	/**
	 * Mixes Contact and Group entries; each entry's class picks its chip view type, 0 for a
	 * contact and 1 for anything else.
	 */
	private List<Object> items;
	private LinearLayout container;
	private RecyclerView recyclerView;
	private SelectedAdapter adapter;
	private Button confirmButton;

	private ImageWorker pictureLoader;

	private OnItemRemovedListener listener;

	/**
	 * While true, every update enables the button only when the strip is non-empty; while false,
	 * updates leave the enabled state alone.
	 */
	private boolean disableWhenEmpty = true;

	/**
	 * Read once, in initViews, where it is still true; later changes go through setButtonVisible.
	 */
	private boolean buttonVisible = true;

	/**
	 * Read only in toggleContact, where TYPE_SELECT_CONTACT keeps an empty strip on the enabled,
	 * counted path.
	 */
	private ChooserType chooserType;

	// 1: single choice, 2: multiple choice
	public int choiceMode = 2;

	/**
	 * The list container is shown only while both this and showHeaderView are true.
	 */
	private boolean showAll = true;

	private boolean showHeaderView = true;

	public SelectedContactsBar(FragmentActivity activity) {
		this.activity = activity;
		initViews();
	}

	public void setPictureLoader(ImageWorker pictureLoader) {
		this.pictureLoader = pictureLoader;
	}

	public void setListener(OnItemRemovedListener listener) {
		this.listener = listener;
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.confirmButton.setOnClickListener(listener);
	}

	@SuppressLint("NewApi")
	public void initViews() {
		items = new ArrayList<Object>();
		adapter = new SelectedAdapter();
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are captured when a chip is bound, so the index check keeps a stale
				// position from throwing.
				if (!CollectionUtils.isValidIndex(position, items)) {
					return;
				}
				Object o = items.get(position);
				if (o instanceof Contact) {
					Contact contact = (Contact) o;
					items.remove(contact);
					adapter.notifyDataSetChanged();
					if (items.size() == 0) {
						if (disableWhenEmpty) {
							confirmButton.setEnabled(false);
						}
						confirmButton.setText(R.string.confirm);
					} else {
						if (disableWhenEmpty) {
							confirmButton.setEnabled(true);
						}
						// For example, two entries left give the confirm text followed by "(2)".
						confirmButton.setText(activity.getString(R.string.confirm) + "(" + items.size() + ")");
					}
					ContactSelection selection = MoaApplication.getInstance2().getRosterChooser();
					selection.remove(contact);
					if (listener != null) {
						listener.onItemRemoved(contact);
					}
				} else if (o instanceof Group) {
					Group group = (Group) o;
					// Removing group 1 also clears the app's all-members-chosen flag.
					if (group.getServerId() == 1) {
						MoaApplication.getInstance2().setAllMembersChosen(false);
					}
					items.remove(group);
					adapter.notifyDataSetChanged();
					if (items.size() == 0) {
						if (disableWhenEmpty) {
							confirmButton.setEnabled(false);
						}
						confirmButton.setText(R.string.confirm);
					} else {
						if (disableWhenEmpty) {
							confirmButton.setEnabled(true);
						}
						confirmButton.setText(activity.getString(R.string.confirm) + "(" + items.size() + ")");
					}
					// Removal from the pending groups uses List.remove, which matches by equals.
					MoaApplication.getInstance2().getPendingGroups().remove(group);
					if (listener != null) {
						listener.onItemRemoved(group);
					}
				}
			}
		};
		

		confirmButton = (Button) activity.findViewById(R.id.btn_complete);
		// Starts disabled because the strip starts empty, whatever disableWhenEmpty is set to.
		confirmButton.setEnabled(false);
		confirmButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
		container = (LinearLayout) activity.findViewById(R.id.linear_user_container);
		recyclerView = (RecyclerView) activity.findViewById(R.id.id_recyclerview_horizontal);
		LinearLayoutManager manager = new LinearLayoutManager(activity);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		// Every chip gets a 5dp left offset from SpaceItemDecoration, including the first one.
		int spacing = (int) DensityUtils.dpToPx(activity.getResources(), 5);
		SpaceItemDecoration decoration = new SpaceItemDecoration(spacing);
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(adapter);

		adapter.setOnItemClickListener(itemClickListener);

		ContactSelection selection = MoaApplication.getInstance2().getRosterChooser();

		if (selection.getSelectionMode() == ChoiceMode.SINGLE_CHOICE) {
			choiceMode = 1;
		}
	}

	/**
	 * Sets only the left offset of each child, which spaces the chips in the horizontal list.
	 */
	class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpaceItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = spacing;
		}

	}

	/**
	 * Already present contacts are ignored. A location outside 0..size-1 appends, so with 3
	 * entries location 3 or -1 appends and location 1 inserts at index 1; external is not read.
	 */
	public void insertContact(Contact contact, boolean external, int location) {
		if (!items.contains(contact)) { // avoid duplicated selection
			if (location > items.size() - 1 || location < 0) {
				items.add(contact);
			} else {
				items.add(location, contact);
			}
			adapter.notifyDataSetChanged();
			scrollToLast();
			if (items.size() == 0) {
				if (disableWhenEmpty) {
					confirmButton.setEnabled(false);
				}
				confirmButton.setText(R.string.confirm);
			} else {
				if (disableWhenEmpty) {
					confirmButton.setEnabled(true);
				}
				confirmButton.setText(activity.getString(R.string.confirm) + "(" + items.size() + ")");
			}
		}
	}

	public void setDisableWhenEmpty(boolean disableWhenEmpty) {
		this.disableWhenEmpty = disableWhenEmpty;
		// Turning this off enables the button at once; turning it on leaves the button enabled
		// until the next update.
		if (!disableWhenEmpty) {
			confirmButton.setEnabled(true);
		}
	}

	public void setButtonVisible(boolean visible) {
		this.buttonVisible = visible;
		if (visible) {
			confirmButton.setVisibility(View.VISIBLE);
		} else {
			confirmButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike insertContact, this appends without a duplicate check.
	 */
	public void addGroup(Group group, boolean external) {
		items.add(group);
		adapter.notifyDataSetChanged();
		scrollToLast();
		if (items.size() == 0) {
			if (disableWhenEmpty) {
				confirmButton.setEnabled(false);
			}
			confirmButton.setText(R.string.confirm);
		} else {
			if (disableWhenEmpty) {
				confirmButton.setEnabled(true);
			}
			String confirmText = activity.getString(R.string.confirm) + "(" + items.size() + ")";
			if (activity != null) {
				confirmButton.setText(confirmText);
			} else {
				confirmButton.setText(confirmText);
			}
		}
	}

	public List<Object> getItems() {
		// items is set in initViews; this only rebuilds it if it was null.
		if (items == null) {
			items = new ArrayList<Object>();
		}
		return items;
	}

	public void toggleGroup(Group group, boolean external) {
		// In multi-choice mode, removing a group also drops it from the pending groups.
		if (choiceMode == 2) {
			if (items.contains(group)) {
				items.remove(group);
				adapter.notifyDataSetChanged();
				MoaApplication.getInstance2().getPendingGroups().remove(group);
			} else {
				if (items.size() >= 1) {
					Object obj = items.get(0);
					// When the first entry is a group whose type is not ORGAN, the whole strip is
					// cleared before adding; clearSelection leaves the pending groups and the
					// contact selection as they are.
					if (obj instanceof Group) {
						Group ogrup = (Group) obj;
						if (ogrup.type != GroupType.ORGAN) {
							clearSelection();
						}
					}
				}
				addGroup(group, external);
				if (group.getServerId() != 1) {
					// A throwaway Group with server id 1 serves as the removal key, so group 1
					// leaves the pending list only if Group.equals matches it.
					Group temp = new Group();
					temp.setServerId(1);
					MoaApplication.getInstance2().getPendingGroups().remove(temp);
				}
			}
		} else {
			// Single choice: tapping a new group replaces the strip, and tapping the chosen one
			// empties it; the pending groups are not touched here.
			if (!items.contains(group)) {
				items.clear();
				adapter.notifyDataSetChanged();
				addGroup(group, false);
			} else {
				items.clear();
				adapter.notifyDataSetChanged();
			}
		}
		if (items.size() == 0) {
			if (disableWhenEmpty) {
				confirmButton.setEnabled(false);
			}
			confirmButton.setText(R.string.confirm);
		} else {
			if (disableWhenEmpty) {
				confirmButton.setEnabled(true);
			}
			confirmButton.setText(activity.getString(R.string.confirm) + "(" + items.size() + ")");
		}
	}

	public void clearSelection() {
		// Empties only the strip, not the roster chooser or the pending groups.
		items.clear();
		confirmButton.setText(R.string.confirm);
		if (disableWhenEmpty) {
			confirmButton.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
	}

	public void setListVisible(boolean visible) {
		if (!visible) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
	}

	public void toggleContact(Contact contact, boolean external) {
		if (choiceMode == 2) {
			if (items.contains(contact)) {
				items.remove(contact);
				adapter.notifyDataSetChanged();
			} else {
				if (items.size() >= 1) {
					Object obj = items.get(0);
					if (obj instanceof Group) {
						Group ogrup = (Group) obj;
						if (ogrup.type != GroupType.ORGAN) {
							clearSelection();
						}
					}
				}
				// A location of -1 makes insertContact append.
				insertContact(contact, external, -1);
			}
		} else {
			if (!items.contains(contact)) {
				items.clear();
				adapter.notifyDataSetChanged();
				insertContact(contact, false, -1);
			} else {
				items.clear();
				adapter.notifyDataSetChanged();
			}
		}
		// With TYPE_SELECT_CONTACT, an empty strip still takes the else branch, so the label ends
		// in "(0)" and, when disableWhenEmpty is set, the button stays enabled.
		if (items.size() == 0 && (chooserType == null || chooserType != ChooserType.TYPE_SELECT_CONTACT)) {
			if (disableWhenEmpty) {
				confirmButton.setEnabled(false);
			}
			confirmButton.setText(R.string.confirm);
		} else {
			if (disableWhenEmpty) {
				confirmButton.setEnabled(true);
			}
			confirmButton.setText(activity.getString(R.string.confirm) + "(" + items.size() + ")");
		}
	}

	public void scrollToLast() {
		recyclerView.scrollToPosition(items.size() - 1);
	}

	public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.ItemViewHolder> {

		private AdapterView.OnItemClickListener itemClickListener;

		@Override
		public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
			bindItem(itemViewHolder, i);
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return newItemViewHolder(viewGroup, i);
		}

		/**
		 * Type 0 is a 39dp-square avatar ImageView and type 1 a 39dp-high text pill; any other
		 * type yields null.
		 */
		public ItemViewHolder newItemViewHolder(ViewGroup viewGroup, int type) {
			ItemViewHolder h = null;
			Context context = activity;
			switch (type) {
				case 0:
					ImageView userLogo = new ImageView(context);
					int itemSize = (int) DensityUtils.dpToPx(context.getResources(), 39);
					userLogo.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
					h = new ItemViewHolder(userLogo);
					break;
				case 1:
					TextView textView = new TextView(context);
					textView.setTextColor(Color.parseColor("#333333"));
					textView.setBackgroundResource(R.drawable.shape_oval_gray);
					textView.setGravity(Gravity.CENTER);
					textView.setPadding(20, 0, 20, 0);
					itemSize = (int) DensityUtils.dpToPx(context.getResources(), 39);
					textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemSize));
					h = new ItemViewHolder(textView);
					break;
			}

			return h;
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			this.itemClickListener = listener;
		}

		@Override
		public int getItemViewType(int position) {
			if (items.get(position) instanceof Contact) {
				return 0;
			} else {
				return 1;
			}
		}

		public void bindItem(ItemViewHolder holder, final int position) {
			switch (getItemViewType(position)) {
				case 0:
					Contact contact = (Contact) items.get(position);
					PictureInfo info = PictureInfo.newContactSmall(contact.getThumbLabel());
					// pictureLoader is used without a null check, so setPictureLoader must run
					// before any contact chip is bound.
					pictureLoader.displayImage(info, contact.name, holder.imageView);
					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The click handler reads only the position, so a null parent and view
							// and an id of 0 are passed.
							itemClickListener.onItemClick(null, null, position, 0);
						}
					});
					break;
				case 1:
					// Any entry that is not a Contact is cast to Group here.
					Group group = (Group) items.get(position);
					if (group != null) {
						holder.textView.setText(group.getName());
						holder.textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								itemClickListener.onItemClick(null, null, position, 0);
							}
						});
					}
					break;
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder {

			ImageView imageView;
			TextView textView;

			public ItemViewHolder(View itemView) {
				super(itemView);
				// Each holder fills only the field that matches the view it wraps; the other field
				// stays null.
				if (itemView instanceof ImageView) {
					imageView = (ImageView) itemView;
				} else {
					textView = (TextView) itemView;
				}
			}

		}
	}

	/** false hides the list of chosen items (the confirm button stays). */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		setListVisible(showAll && showHeaderView);
	}

	/** false hides the strip of chosen items above the confirm button. */
	public void setShowHeaderView(boolean showHeaderView) {
		this.showHeaderView = showHeaderView;
		setListVisible(showAll && showHeaderView);
	}

	/** Hides the search entry of the bar, if the layout has one. */
	public void setSearchHidden(boolean hidden) {
		// Looks only inside the list container, so a search view elsewhere in the activity is not
		// affected.
		View search = container == null ? null : container.findViewById(R.id.search_bar);
		if (search != null) {
			search.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Called after the entry has already left the strip and the app-wide selection.
	 */
	public interface OnItemRemovedListener {
		public void onItemRemoved(Object obj);
	}
}
