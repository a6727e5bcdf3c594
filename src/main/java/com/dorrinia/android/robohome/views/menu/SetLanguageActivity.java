/*
 * Language picker screen that lists the languages available in the current brand edition and lets
 * the user pick one. Tapping a row maps its position to a Language for that edition, stores it in
 * SetLanguageViewModel as the pending choice and redraws the list so the check mark moves. Done
 * applies the pending choice to the activity's and the application's Resources, saves its index
 * under "CURRENT_LANGUAGE" and posts an EmptyEvent. onCreate seeds the choice from that saved
 * index, where 3 (also the default) takes the language from the device locale. The
 * position-to-language switch appears both in the click listener and in onBindViewHolder, and both
 * must follow the order in which SetLanguageViewModel adds names.
 */
package com.dorrinia.android.robohome.views.menu;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.event.EmptyEvent;
import com.dorrinia.android.robohome.util.AppHelper.Language;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.DividerItemDecoration;
import com.dorrinia.android.robohome.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SetLanguageActivity extends BaseActivity {

    @BindView(R.id.common_title_name)
    TextView titleName;
    @BindView(R.id.recycler_view_set_language)
    RecyclerView recyclerView;

    /**
     * Obtained through ViewModelProviders, so the pending choice and display locale survive
     * rotation.
     */
    private SetLanguageViewModel viewModel;
    private DividerItemDecoration divider;
    private SetLanguageAdapter adapter;

    // 点击列表项时切换选中的语言并刷新列表
    private OnLanguageClickListener clickLanguage = new OnLanguageClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // English is the fallback for any position no case covers; in the English-only edition
            // every row maps to English.
            Language language1 = Language.ENGLISH;
            // The edition checks run in the same order as in onBindViewHolder, and each case
            // matches a name position, e.g. in the Czech-Polish edition row 2 is "Polski" and maps
            // to POLISH.
            if (BrandConfig.getInstance().isCzechPolishEdition()) {
                //只有 捷克语 英语和波兰语
                switch (position) {
                    case 0:
                        language1 = Language.CZECH;
                        break;
                    case 1:
                        language1 = Language.ENGLISH;
                        break;
                    case 2:
                        language1 = Language.POLISH;
                        break;
                }
            } else if (BrandConfig.getInstance().isKoreanEdition()) {
                //没有中文
                switch (position) {
                    case 0:
                        language1 = Language.ENGLISH;
                        break;
                    case 1:
                        language1 = Language.KOREAN;
                        break;
                }
            } else if (BrandConfig.getInstance().isEnglishOnlyEdition()) {
                //只有英语
                language1 = Language.ENGLISH;
            } else {
                // Also serves the Chinese-Czech edition, whose three rows (Chinese, Czech,
                // English) match positions 0 to 2 here.
                switch (position) {
                    case 0:
                        language1 = Language.CHINESE;
                        break;
                    case 1:
                        language1 = Language.CZECH;
                        break;
                    case 2:
                        language1 = Language.ENGLISH;
                        break;
                    case 3:
                        language1 = Language.FRENCH;
                        break;
                    case 4:
                        language1 = Language.GERMAN;
                        break;
                    case 5:
                        language1 = Language.ITALIAN;
                        break;
                    case 6:
                        language1 = Language.JAPANESE;
                        break;
                    case 7:
                        language1 = Language.KOREAN;
                        break;
                    case 8:
                        language1 = Language.SPANISH;
                        break;
                    case 9:
                        language1 = Language.POLISH;
                        break;
                    case 10:
                        language1 = Language.THAI;
                        break;
                }
            }

            // Only records the choice; nothing is applied or saved until Done.
            // notifyDataSetChanged rebinds every row so the check icon moves to the tapped one.
            viewModel.setLanguage(language1);
            adapter.notifyDataSetChanged();
        }
    };

    @OnClick(R.id.common_title_back)
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);

        // Must run before titleName and recyclerView are used below, since ButterKnife assigns
        // them here.
        ButterKnife.bind(this);
        viewModel = ViewModelProviders.of(this).get(SetLanguageViewModel.class);

        titleName.setText(getResources().getString(R.string.activity_menu_set_language));

        // Reads the index saved by applyLanguage; 3 is returned when nothing has been saved.
        int setting = PreferenceHelper.getInt(this, "CURRENT_LANGUAGE", 3);
        //没有中文
        if (BrandConfig.getInstance().isCzechPolishEdition() && (Language.fromIndex(setting) == Language.CHINESE)) {
            setting = 1;
        }
        Locale locale;
        Language language;
        // For 3, the device's current locale is used (the first of the locale list on API 24 and
        // up, the single locale field before that), and fromLocale turns it into a Language.
        if (setting == 3) {
            Locale curr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                curr = getResources().getConfiguration().getLocales().get(0);
            } else {
                curr = getResources().getConfiguration().locale;
            }
            language = Language.fromLocale(curr);
            locale = Language.toLocale(language);
        } else {
            language = Language.fromIndex(setting);
            locale = Language.toLocale(language);
        }
        // Seeds the pending choice only on first creation; after a rotation the view model already
        // has a locale, so an unapplied selection is kept.
        if (viewModel.getLocale() == null) {
            viewModel.setLanguage(language);
        }
        // The locale in which every row names its language, e.g. with German the Czech row reads
        // "Tschechisch".
        viewModel.setLocale(locale);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        divider = new DividerItemDecoration(
                this,
                0, 1,
                getResources().getColor(R.color.split_line));
        recyclerView.addItemDecoration(divider);

        adapter = new SetLanguageAdapter(this);
        recyclerView.setAdapter(adapter);

        // The row click handler reads listener at click time, so attaching it after setAdapter
        // still covers every row.
        adapter.setOnItemClickListener(clickLanguage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.text_done)
    public void onDoneClicked() {
        applyLanguage(viewModel.getLanguage());
    }

    /**
     * Changes the activity's configuration in place and a copy of the application's configuration,
     * so strings loaded through either afterwards use the new locale. The activity is not
     * recreated here, so text already on screen keeps its old language until it is reloaded;
     * subscribers to the EmptyEvent posted on the default EventBus can react to the change.
     */
    private void applyLanguage(Language language) {
        Locale locale = Language.toLocale(language);
        WebView web = new WebView(this);
        web.destroy();
        //设置语言
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        //保存配置到sp
        PreferenceHelper.putInt(this, "CURRENT_LANGUAGE", Language.toIndex(language));
        Resources appContext = BaseApplication.getAppContext().getResources();
        DisplayMetrics metrics = appContext.getDisplayMetrics();
        Configuration appConfig = new Configuration(appContext.getConfiguration());
        appConfig.locale = locale;
        appContext.updateConfiguration(appConfig, metrics);
        EventBus.getDefault().post(new EmptyEvent());
    }

    /**
     * Receives the tapped row view and its position, taken from the view's tag.
     */
    interface OnLanguageClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * An inner class, so it reads the activity's viewModel directly; the row count is the size of
     * the names list.
     */
    public class SetLanguageAdapter extends RecyclerView.Adapter<SetLanguageAdapter.LanguageViewHolder> {

        private Context context;
        OnLanguageClickListener listener;

        public SetLanguageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return viewModel.getLanguages().size();
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            // The position is stored as the tag for the click handler made in onCreateViewHolder
            // and is rewritten on every bind because holders are recycled.
            holder.itemView.setTag(position);
            holder.getLanguageText().setText(viewModel.getLanguages().get(position));

            // This mapping must stay identical to the click listener's switch so the check mark
            // matches what a tap selects.
            Language language = Language.ENGLISH;
            Locale locale = null;
            if(BrandConfig.getInstance().isCzechPolishEdition()){
                switch (position){
                    case 0:
                        language = Language.CZECH;
                        locale = Language.toLocale(language);
                        break;
                    case 1:
                        language = Language.ENGLISH;
                        locale = Language.toLocale(language);
                        break;
                    case 2:
                        language = Language.POLISH;
                        locale = Language.toLocale(language);
                        break;
                }
            }else if(BrandConfig.getInstance().isKoreanEdition()){
                switch (position){
                    case 0:
                        language = Language.ENGLISH;
                        locale = Language.toLocale(language);
                        break;
                    case 1:
                        language = Language.KOREAN;
                        locale = Language.toLocale(language);
                        break;
                }
            }else if(BrandConfig.getInstance().isEnglishOnlyEdition()){
                //只有英语
                language = Language.ENGLISH;
                locale = Language.toLocale(language);
            }else{
                switch (position) {
                    case 0:
                        language = Language.CHINESE;
                        locale = Language.toLocale(language);
                        break;
                    case 1:
                        language = Language.CZECH;
                        locale = Language.toLocale(language);
                        break;
                    case 2:
                        language = Language.ENGLISH;
                        locale = Language.toLocale(language);
                        break;
                    case 3:
                        language = Language.FRENCH;
                        locale = Language.toLocale(language);
                        break;
                    case 4:
                        language = Language.GERMAN;
                        locale = Language.toLocale(language);
                        break;
                    case 5:
                        language = Language.ITALIAN;
                        locale = Language.toLocale(language);
                        break;
                    case 6:
                        language = Language.JAPANESE;
                        locale = Language.toLocale(language);
                        break;
                    case 7:
                        language = Language.KOREAN;
                        locale = Language.toLocale(language);
                        break;
                    case 8:
                        language = Language.SPANISH;
                        locale = Language.toLocale(language);
                        break;
                    case 9:
                        language = Language.POLISH;
                        locale = Language.toLocale(language);
                        break;
                    case 10:
                        language = Language.THAI;
                        locale = Language.toLocale(language);
                        break;
                }
            }



            // The row's language is named in the view model's display locale and its first letter
            // is raised, e.g. French shown in French gives "français", which becomes "Français".
            String language1 = locale.getDisplayLanguage(viewModel.getLocale());
            holder.getDescText().setText(viewModel.capitalize(language1));
            // The check mark is visible only on the row whose Language equals the pending choice;
            // others are set to GONE because recycled holders may keep an old visibility.
            if (language == viewModel.getLanguage()) {
                holder.getCheckIcon().setVisibility(View.VISIBLE);
            } else {
                holder.getCheckIcon().setVisibility(View.GONE);
            }
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One click listener is attached per holder when it is created; it reads the position
            // from the tag at click time, so it stays correct after rebinding.
            View view = View.inflate(context, R.layout.set_langugae_recyclerview_item, null);
            LanguageViewHolder holder = new LanguageViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag holds the Integer set in onBindViewHolder; the cast unboxes it.
                        listener.onItemClick(v, (int) v.getTag());
                    }
                }
            });
            return holder;
        }

        public void setOnItemClickListener(OnLanguageClickListener listener) {
            this.listener = listener;
        }

        /**
         * 使用 ViewHolder 表示 item View
         */
        class LanguageViewHolder extends RecyclerView.ViewHolder {

            TextView languageText;
            ImageView checkIcon;

            TextView descText;



            public LanguageViewHolder(View itemView) {
                super(itemView);

                languageText = (TextView) itemView.findViewById(R.id.text_language);
                checkIcon = (ImageView) itemView.findViewById(R.id.iv_ok);
                descText = (TextView) itemView.findViewById(R.id.text_language_desc);
            }

            public TextView getDescText() {
                return descText;
            }

            public TextView getLanguageText() {
                return languageText;
            }

            public ImageView getCheckIcon() {
                return checkIcon;
            }
        }
    }
}
