/*
 * Builds an auto-reply edit screen from a shared layout: a title field, a clear button, a
 * delete-greeting link and separators, plus an optional layout that each subclass adds along with
 * its strings and its save and delete behaviour. onCreateView finds the views, adds the subclass
 * layout to the container and then calls initViews, so readOnly must be set before the view is
 * created to have any effect. save checks the trimmed title against a JSON array of existing
 * labels and either calls onSave or shows a duplicate-label dialog.
 */
package app.core;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.galvidex.ppa.R;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseAutoReplyFragment extends BaseFragment implements View.OnClickListener {

    protected LinearLayout container;
    protected EditText titleEdit;
    protected ImageView clearButton;
    protected TextView deleteGreetingView;
    protected View separatorTop;
    protected View bottomLine;

    protected boolean readOnly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_autoreply_layout, parent, false);
        container = (LinearLayout) rootView.findViewById(R.id.container);
        titleEdit = (EditText) rootView.findViewById(R.id.custom_reply_title);
        // Caps the title at 50 characters as it is typed or pasted.
        titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
        clearButton = (ImageView) rootView.findViewById(R.id.custom_reply_delete);
        separatorTop = rootView.findViewById(R.id.top_separator);
        bottomLine = rootView.findViewById(R.id.bottom_line_wrapper);
        // A layout id of zero or less means the subclass adds nothing to the container.
        if (getCustomLayoutId() > 0) {
            addCustomView(inflater, getCustomLayoutId());
        }

        initViews(rootView);

        return rootView;
    }

    private void addCustomView(LayoutInflater inflater, int customLayoutId) {
        // Inflated without a parent, so its root layout attributes are not applied; addView gives
        // it the container's default params instead.
        View customView = inflater.inflate(customLayoutId, null, false);
        container.addView(customView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the delete-greeting link is handled here; clicks from any other view are ignored.
        switch (id) {
            case R.id.delete_greeting:
                onDeleteGreeting();
                break;
        }
    }

    protected void initViews(View rootView) {
        deleteGreetingView = (TextView) rootView.findViewById(R.id.delete_greeting);
        deleteGreetingView.setOnClickListener(this);
        deleteGreetingView.setText(getResources().getString(getGreetingStringId()));

        // In read-only mode the title cannot be edited and the clear button gets no listener, so
        // tapping it does nothing.
        titleEdit.setEnabled(!readOnly);

        if (!readOnly) {
            clearButton.setOnClickListener(new ClearTextClickListener(this));
        }

        container.requestFocus();
    }

    /**
     * The link and both separators always change together; INVISIBLE keeps their space, so the
     * layout does not shift when input appears or is cleared.
     */
    protected void setSeparatorsVisible(boolean hasInput) {
        deleteGreetingView.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);
        separatorTop.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);
        bottomLine.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);
    }

    protected abstract int getCustomLayoutId();

    protected abstract int getGreetingStringId();

    protected abstract void onDeleteGreeting();

    protected abstract void onSave(int max);

    protected abstract String getJsonLabels();

    /**
     * The typed title is trimmed before comparison, so " Work " is checked as "Work".
     */
    public void save(int max) {
        String labels = getLabel();
        String label = titleEdit.getText().toString().trim();
        boolean uniqueLabel = isLabelUnique(labels, label);
        if (uniqueLabel) {
            onSave(max);
        } else {
            DialogHelper.showDialog(getFragmentManager(), DialogHelper.newButtonDialog(getDialogMessage(), null, -1, getString(R.string.ok)), "duplicate_label");
        }
    }

    /**
     * The entry's own current label, from getJsonLabels, counts as unique, so saving without
     * renaming is allowed. Otherwise each object's "label" in the array is trimmed and compared.
     * For example, labels [{"label":"Work "}] with current "Work" gives false unless the own label
     * is also "Work". An empty array, or JSON that fails to parse (logged), gives true.
     */
    protected boolean isLabelUnique(String labels, String currentLabel) {

        String existingLabel = getJsonLabels();
        if (!TextUtils.isEmpty(existingLabel) && TextUtils.equals(existingLabel.trim(), currentLabel)) {
            return true;
        } else {
            try {
                JSONArray labelsArr = JSONArrayInstrumentation.init(labels);
                for (int i = 0; i < labelsArr.length(); i++) {
                    String jsonLabel = labelsArr.getJSONObject(i).getString("label");
                    if (!TextUtils.isEmpty(jsonLabel) && TextUtils.equals(jsonLabel.trim(), currentLabel)) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            }
        }

        return true;
    }

    protected abstract String getDialogMessage();

    protected abstract String getLabel();

}
