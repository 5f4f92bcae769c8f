/*
 * Backs a single-choice ListView of phone numbers, formatting each incoming number to national
 * format and marking the selected row with an icon. Rows reuse a holder stored in the row view's
 * tag. Clicking a row reads the holder's position and calls setSelectedIndex, which refreshes the
 * list so the icon moves to the new row.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class PhoneNumberListAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private List<String> numbers;
	/**
	 * Starts at the first row; setNumbers keeps it unless it falls past the new list, then resets it
	 * to the first row.
	 */
	private int selectedIndex = 0;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int index) {
		return getNumber(index);
	}

	public PhoneNumberListAdapter(Context context) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void setNumbers(List<String> numbers) {
		// Numbers that fail to parse are logged and dropped, so the list can be shorter than the
		// input and indices shift: input [a, bad, c] yields two rows, with c at index 1. A null
		// input gives an empty list.
		List<String> formattedNumbers = new ArrayList<String>();
		if (numbers != null) {
			for (String s : numbers) {
				try {
					formattedNumbers.add(AppConfig.DurationFormatter.formatNumber(s,
							PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
				}
				catch (NumberParseException e) {
					AppLogger.getInstance().log(Level.SEVERE,
							"exception occured while parsing number: " + s);
				}

			}
		}

		this.numbers = formattedNumbers;
		// Example: selected index 3 with two new numbers resets to 0. An empty list also resets to
		// 0, and getSelectedNumber guards that case through getCount.
		if (this.selectedIndex >= formattedNumbers.size()) {
			this.selectedIndex = 0;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return numbers == null ? 0 : numbers.size();
	}

	public String getNumber(int index) {
		return this.numbers.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are simply row indices, so they change whenever setNumbers reorders or drops
		// entries.
		return index;
	}

	/*
	 * returns the selected number, or null when the list is empty
	 */
	public String getSelectedNumber() {
		if (getCount() > 0) {
			return getNumber(selectedIndex);
		}
		return null;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		NumberItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.get_number_list_item, null);
			holder = new NumberItemViewHolder(this.context, convertView, this);
			convertView.setTag(holder);
		} else {
			holder = (NumberItemViewHolder) convertView.getTag();
		}

		// Updated on every call because a recycled view can show a different row; onClick relies
		// on this value.
		holder.position = index;

		boolean isSelected = this.selectedIndex == index;
		holder.selectIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		holder.numberText.setSelected(isSelected);
		holder.numberText.setText(getNumber(index));

		return convertView;
	}

	public List<String> getNumbers() {
		return numbers;
	}

	@Override
	public void onClick(View v) {
		// The row view's tag is the holder set in getView, so the click selects whatever row that
		// view currently shows.
		NumberItemViewHolder holder = (NumberItemViewHolder) v.getTag();
		setSelectedIndex(holder.position);
	}

	private static class NumberItemViewHolder {
		private int position;

		private TextView numberText;

		private ImageView selectIcon;

		public NumberItemViewHolder(final Context context, final View baseView,
				final View.OnClickListener clickListener) {
			numberText = (TextView) baseView.findViewById(R.id.tv_number);
			FontUtils.applyFont(context, numberText, "fonts/Roboto-Regular.ttf");
			selectIcon = (ImageView) baseView.findViewById(R.id.rb_select_number);
			// Registering the adapter as listener routes every row click to onClick.
			baseView.setOnClickListener(clickListener);
		}

	}

}
