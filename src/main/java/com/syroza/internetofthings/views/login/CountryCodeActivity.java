/*
 * Shows a searchable list of country codes, ticks the code passed in the launching intent, and
 * returns the tapped code as the activity result. The activity owns two pieces of shared state
 * read by the inner adapter: the current search text and the filtered list. Each keystroke
 * rebuilds the list and asks the adapter to redraw. The adapter tracks selection as an index into
 * the full list from getCountryCodes, not the filtered one, so the tick survives filtering. A tap
 * stores that index, redraws, and finishes the activity after a short delay with the chosen code
 * in the result intent.
 */
package com.syroza.internetofthings.views.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ActivityExtKt;
import com.syroza.internetofthings.utility.CountryCode;
import com.syroza.internetofthings.utility.CountryCodeUtilKt;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.ContextExtKt;
import com.syroza.internetofthings.views.customviews.StyleWithForegroundColorSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class CountryCodeActivity extends AppCompatActivity {

    /**
     * Current search text. It is used both to filter the list and to decide which part of each row
     * is highlighted.
     */
    private String searchString = "";
    /**
     * Rows currently shown. It is replaced on every text change and read by all adapter methods.
     */
    private ArrayList<CountryCode> filteredCodes;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(ThemeUtils.Companion.getThemeRes(this));
        ActivityExtKt.setOrientationLock(this);
        setContentView(R.layout.activity_country_code);
        // Before any typing, the filtered list is the full list, so the search loop below yields
        // full-list positions.
        filteredCodes = CountryCodeUtilKt.getCountryCodes();
        EditText editText = (EditText) findViewById(R.id.search_field);
        Intrinsics.checkNotNullExpressionValue(editText, "search_field");
        ImageView imageView = (ImageView) findViewById(R.id.search_clear_field);
        Intrinsics.checkNotNullExpressionValue(imageView, "search_clear_field");
        TextFieldExtensionsKt.setUpWithClearField(editText, imageView);
        ((EditText) findViewById(R.id.search_field)).requestFocus();
        // Code preselected by the caller under the shared COUNTRY_CODE key; it may be absent.
        String selectedCode = getIntent().getStringExtra(CountryCodeUtilKt.getCOUNTRY_CODE());
        ArrayList<CountryCode> arrayList = filteredCodes;
        if (arrayList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filteredCodes");

        }
        Iterator<CountryCode> iterator = arrayList.iterator();

        // Stays -1 when no entry's code equals the passed code. The loop stops at the first match.
        int indexOf = -1;
        int i = 0;

        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            if (Intrinsics.areEqual(iterator.next().getCode(), selectedCode)) {
                indexOf = i;
                break;
            }
            i++;
        }
        ((RecyclerView) findViewById(R.id.country_code_recyclerview)).setAdapter(new CountryCodeAdapter(indexOf));
        ((RecyclerView) findViewById(R.id.country_code_recyclerview)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(R.id.country_code_recyclerview)).scrollToPosition(indexOf);
        ((EditText) findViewById(R.id.search_field)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                searchString = String.valueOf(editable);
                Collection<CountryCode> matches = new ArrayList<>();
                // Always filters from the full list, not the previous result, so deleting
                // characters widens the list again. A row matches when its code or its name
                // contains the text, ignoring case.
                for (CountryCode code : CountryCodeUtilKt.getCountryCodes()) {
                    if (StringsKt.contains(code.getCode(), searchString, true)
                            || StringsKt.contains(code.getName(), searchString, true)) {
                        matches.add(code);
                    }
                }
                // Only the field is replaced; the adapter reads it on each call, so
                // notifyDataSetChanged is enough to show the new rows.
                filteredCodes = new ArrayList<>(matches);
                RecyclerView.Adapter adapter = ((RecyclerView) findViewById(R.id.country_code_recyclerview)).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        ((ImageView) findViewById(R.id.back_arrow)).setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(CountryCodeActivity.this, "this$0");
            finish();
        });
    }

    /**
     * Binds rows from the activity's filteredCodes and searchString. selected holds a position in
     * the full country list.
     */
    public final class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHolder> {

        private int selected;

        public CountryCodeAdapter(int selected) {
            this.selected = selected;
        }

        /**
         * Highlights only the first case-insensitive occurrence of the search text. The
         * SPAN_EXCLUSIVE_EXCLUSIVE flag keeps the highlight from growing when text is inserted
         * at its edges.
         */
        private final SpannableString getSpannable(String text) {
            SpannableString spannableString = new SpannableString(text);

            // Case-insensitive position of the search text, or -1 if it is absent. For text
            // "India" and search "di", the span covers indices 2 to 4.
            int start = StringsKt.indexOf(text, searchString, 0, true);
            int length = searchString.length() + start;

            if (start >= 0) {
                spannableString.setSpan(new StyleWithForegroundColorSpan(ContextExtKt.getThemeColor(CountryCodeActivity.this, R.attr.searchHighlight), 1), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        @Override
        public int getItemCount() {
            ArrayList<CountryCode> arrayList = filteredCodes;
            if (arrayList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filteredCodes");

            }
            return arrayList.size();
        }

        public final int getSelected() {
            return selected;
        }

        @Override
        public void onBindViewHolder(CountryCodeViewHolder holder, final int position) {

            Intrinsics.checkNotNullParameter(holder, "holder");
            ArrayList<CountryCode> countryCodes = filteredCodes;
            if (countryCodes == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filteredCodes");
            }

            ((TextView) holder.itemView.findViewById(R.id.country_code)).setText(getSpannable(countryCodes.get(position).getCode()));
            TextView textView = (TextView) holder.itemView.findViewById(R.id.country_name);
            ArrayList<CountryCode> arrayList = filteredCodes;
            if (arrayList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filteredCodes");

            }
            textView.setText(getSpannable(arrayList.get(position).getName()));
            ((CheckBox) holder.itemView.findViewById(R.id.tick)).setChecked(this.selected == CountryCodeUtilKt.getCountryCodes().indexOf(arrayList.get(position)));
            final View itemView = holder.itemView;
            final CountryCodeActivity countryCodeActivity = CountryCodeActivity.this;
            itemView.setOnClickListener(view -> {
                Intrinsics.checkNotNullParameter(this, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(countryCodeActivity, "this$1");

                // Stores the full-list position of the tapped entry, then redraws so the tick
                // moves to the new row.
                this.selected = CountryCodeUtilKt.getCountryCodes().indexOf(arrayList.get(position));
                notifyDataSetChanged();
                // Finishing is delayed by 100 ms so the redrawn tick can appear first. The result
                // carries the code at the tapped position of the filtered list.
                new Handler().postDelayed(() -> {
                    Intrinsics.checkNotNullParameter(countryCodeActivity, "this$0");
                    Intent intent = new Intent();
                    ArrayList<CountryCode> codes = countryCodeActivity.filteredCodes;
                    if (codes == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("filteredCodes");
                    }
                    intent.putExtra(CountryCodeUtilKt.getCOUNTRY_CODE(), codes.get(position).getCode());
                    countryCodeActivity.setResult(Activity.RESULT_OK, intent);
                    countryCodeActivity.finish();
                }, 100);

            });
        }

        @Override
        public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Inflated against the parent for layout parameters but not attached, because
            // RecyclerView attaches item views itself.
            View inflate = LayoutInflater.from(CountryCodeActivity.this).inflate(R.layout.country_code_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "from(this@CountryCodeAct…y_code_item,parent,false)");
            return new CountryCodeViewHolder(inflate);
        }

        /**
         * Lets code outside the adapter move the tick. It takes a full-list position, and a redraw
         * must be requested separately.
         */
        public final void setSelected(int selected) {
            this.selected = selected;
        }

        public final class CountryCodeViewHolder extends RecyclerView.ViewHolder {

            public CountryCodeViewHolder(View itemView) {
                super(itemView);
                Intrinsics.checkNotNullParameter(itemView, "itemView");

            }
        }
    }
}
