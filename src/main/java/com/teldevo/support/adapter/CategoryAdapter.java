/*
 * Shows help-center content in a RecyclerView as one flat list that mixes category rows and
 * article rows. loadCategories fills it with collapsed categories for the stored locale, and
 * searchArticles fills it with bare article rows. Expanding a category splices its articles into
 * the list directly after its row, and collapsing removes them again. getItemViewType tells the
 * two row kinds apart, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * each entry to its holder.
 */
package com.teldevo.support.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevo.support.R;
import com.galnotra.sdk.ArticleOpenClickListener;
import com.galnotra.sdk.Article;
import com.galnotra.sdk.Category;
import com.galnotra.sdk.CategoryClickListener;
import com.galnotra.sdk.HelpCenterDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds CategoryItem and ArticleItem objects in display order, so an index here is the adapter
     * position; expanded categories are followed directly by their ArticleItems.
     */
    private LinkedList<Object> items = new LinkedList<Object>();

    private final Context context;
    private final LayoutInflater inflater;
    private final HelpCenterDatabase dbHelper;

    public CategoryAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        // Each adapter opens its own HelpCenterDatabase, which loadCategories and searchArticles
        // query.
        dbHelper = new HelpCenterDatabase(context);
        inflater = LayoutInflater.from(context);
    }

    public static Context getContext(CategoryAdapter adapter) {
        return adapter.context;
    }

    /**
     * Rebuilds the list from the database: it reads every category row for the current locale,
     * runs one article query per category, and drops categories whose article list is null or
     * empty. Every CategoryItem is new and starts collapsed, so any earlier expansion is lost.
     */
    public void loadCategories() {
        items.clear();

        List<Category> res = new ArrayList<Category>();
        // The locale used to filter categories is read from the database itself rather than from
        // the device.
        SQLiteDatabase database = dbHelper.database.getReadableDatabase();
        String locale = HelpCenterDatabase.getLocale(database);
        String selection = "locale = ?";
        String[] selectionArgs = new String[]{locale};
        // Passing null for the columns returns all columns, and there is no ordering, grouping or
        // limit.
        Cursor cursor = database.query("categories", null, selection, selectionArgs,
                null, null, null);

        while (cursor.moveToNext()) {
            // Columns are looked up by name on each row, so the query's column order does not
            // matter.
            String categoryId = cursor.getString(cursor.getColumnIndex("_id"));
            String categoryName = cursor.getString(cursor.getColumnIndex("name"));

            // Only categories that contain articles are listed
            List<Article> articles = dbHelper.getArticlesInCategory(categoryId);
            if (articles != null && articles.size() > 0) {
                Category category = new Category(categoryName, categoryId, locale, articles);
                res.add(category);
            }
        }
        // The cursor is closed once every row has been read, before any item is added to the list.
        cursor.close();

        for (Category category : res) {
            items.add(new CategoryItem(category));
        }
        // A full refresh is used because every row may have changed.
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with flat ArticleItems and no category rows, so every row gets view
     * type 1. None are marked last, so each article's separator stays hidden.
     */
    public void searchArticles(String query) {
        items.clear();
        List<Article> articles = dbHelper.searchArticles(query);
        for (Article a : articles) {
            items.add(new ArticleItem(a));
        }
        notifyDataSetChanged();
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final View openArrow;
        private final View closedArrow;
        private final View separatorLine;
        private CategoryItem category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.dk__category_name);
            openArrow = itemView.findViewById(R.id.dk__category_arrow_open);
            closedArrow = itemView.findViewById(R.id.dk__category_arrow_closed);
            separatorLine = itemView.findViewById(R.id.dk__categories_separate_line);
            itemView.setOnClickListener(new CategoryClickListener(this, CategoryAdapter.this));
        }

        /**
         * Requires bind to have run, because it reads category. An expanded category shows the
         * open arrow and hides its separator, leaving the last article row to draw it; a collapsed
         * one shows the closed arrow and its separator.
         */
        private void updateView() {
            nameView.setText(category.category.name);
            closedArrow.setVisibility(category.isExpanded() ? View.GONE : View.VISIBLE);
            openArrow.setVisibility(category.isExpanded() ? View.VISIBLE : View.GONE);
            separatorLine.setVisibility(category.isExpanded() ? View.GONE : View.VISIBLE);
        }

        // Expands or collapses the category, inserting or removing its article rows below it
        public static void toggleCategory(CategoryViewHolder holder) {
            // The flag is flipped first, so the branch below acts on the new state: expanded
            // inserts rows, collapsed removes them.
            holder.category.toggleExpanded();
            holder.updateView();


            // Linear search for this holder's category row; if no row matches, parentPos ends
            // equal to items.size().
            int parentPos = 0;
            for (parentPos = 0; parentPos < holder.getAdapter().items.size(); parentPos++) {
                if (holder.getAdapter().items.get(parentPos) instanceof CategoryItem) {
                    if (((CategoryItem) holder.getAdapter().items.get(parentPos)).category.id ==
                            holder.category.category.id) {
                        break;
                    }
                }
            }
            // Article rows start directly below the category; e.g. a category at index 2 with 3
            // articles gets rows 3, 4 and 5, and row 5 is marked last.
            int finalPos = parentPos + 1;

            if (holder.category.isExpanded()) {
                for (int i = 0; i < holder.category.category.articles.size(); i++) {
                    ArticleItem item = holder.getAdapter().new ArticleItem(holder.category.category.articles.get(i));
                    if (i == holder.category.category.articles.size() - 1)
                        item.markLast(true);
                    holder.getAdapter().items.add(finalPos + i, item);
                }
                holder.getAdapter().notifyItemRangeInserted(finalPos, holder.category.category.articles.size());
            } else {
                for (int i = 0; i < holder.category.category.articles.size(); i++) {
                    // Removing at the same index each time works because every removal shifts the
                    // following rows up; it removes exactly articles.size() rows, matching what
                    // the expand branch inserted.
                    holder.getAdapter().items.remove(finalPos);
                }
                holder.getAdapter().notifyItemRangeRemoved(finalPos, holder.category.category.articles.size());
            }
        }

        /**
         * Does the same work as toggleCategory, but on this holder's own fields and adapter.
         */
        private void toggle() {
            category.toggleExpanded();
            updateView();

            int parentPos = 0;
            for (parentPos = 0; parentPos < items.size(); parentPos++) {
                if (items.get(parentPos) instanceof CategoryItem) {
                    if (((CategoryItem) items.get(parentPos)).category.id ==
                            category.category.id) {
                        break;
                    }
                }
            }
            int finalPos = parentPos + 1;

            if (category.isExpanded()) {
                for (int i = 0; i < category.category.articles.size(); i++) {
                    ArticleItem item = new ArticleItem(category.category.articles.get(i));
                    if (i == category.category.articles.size() - 1)
                        item.markLast(true);
                    items.add(finalPos + i, item);
                }
                notifyItemRangeInserted(finalPos, category.category.articles.size());
            } else {
                for (int i = 0; i < category.category.articles.size(); i++) {
                    items.remove(finalPos);
                }
                notifyItemRangeRemoved(finalPos, category.category.articles.size());
            }
        }

        /**
         * Like toggle but without flipping the flag: it inserts rows when the category is already
         * expanded and removes them when it is collapsed. The rows must therefore be in the
         * opposite state from the flag when it is called.
         */
        private void updateChildren() {
            int parentPos = 0;
            for (parentPos = 0; parentPos < items.size(); parentPos++) {
                if (items.get(parentPos) instanceof CategoryItem) {
                    if (((CategoryItem) items.get(parentPos)).category.id ==
                            category.category.id) {
                        break;
                    }
                }
            }
            int finalPos = parentPos + 1;

            if (category.isExpanded()) {
                for (int i = 0; i < category.category.articles.size(); i++) {
                    ArticleItem item = new ArticleItem(category.category.articles.get(i));
                    if (i == category.category.articles.size() - 1)
                        item.markLast(true);
                    items.add(finalPos + i, item);
                }
                notifyItemRangeInserted(finalPos, category.category.articles.size());
            } else {
                for (int i = 0; i < category.category.articles.size(); i++) {
                    items.remove(finalPos);
                }
                notifyItemRangeRemoved(finalPos, category.category.articles.size());
            }
        }

        /**
         * Recycled holders are rebound here, so category always refers to the row currently shown.
         */
        public final void bind(CategoryItem item) {
            this.category = item;
            updateView();
        }

        private CategoryAdapter getAdapter() {
            return CategoryAdapter.this;
        }
    }

    /**
     * Wraps a Category with an expansion flag that starts false; the flag lives on the item, not
     * the holder, so it survives view recycling.
     */
    final class CategoryItem {
        boolean expanded = false;
        Category category;
        
        public CategoryItem(Category category) {
            this.category = category;
        }

        public final boolean isExpanded() {
            return this.expanded;
        }

        public final Category getCategory() {
            return this.category;
        }

        public final void toggleExpanded() {
            this.expanded = !this.expanded;
        }
    }

    /**
     * The last flag decides whether this row draws the separator that closes an expanded
     * category's group.
     */
    public final class ArticleItem {
        public Article article;
        boolean last = false;

        public ArticleItem(Article article) {
            this.article = article;
        }

        public final Article getArticle() {
            return this.article;
        }

        public final void markLast(boolean b) {
            this.last = true;
        }

        public final boolean isLast() { return this.last; }
    }

    public final class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View separatorLine;
        private ArticleItem item;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.dk__article_title);
            separatorLine = itemView.findViewById(R.id.dk__categories_separate_line);
            titleView.setOnClickListener(new ArticleOpenClickListener(this, CategoryAdapter.this));
        }

        public final void bind(ArticleItem item) {
            this.item = item;
            titleView.setText(item.article.getTitle());
            // Only the final article of an expanded category shows the separator; search results
            // and other articles hide it.
            separatorLine.setVisibility(item.isLast() ? View.VISIBLE : View.GONE);
        }

        public static ArticleItem getItem(ArticleViewHolder holder) {
            return holder.item;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 0 for category rows and 1 for everything else; these codes must match the cases
        // in onCreateViewHolder.
        if (items.get(position) instanceof CategoryItem) return 0; else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType having given this position the matching holder class.
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind((CategoryItem) items.get(position));
        } else if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).bind((ArticleItem) items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // res stays null for any view type other than 0 or 1, though getItemViewType produces only
        // those two.
        RecyclerView.ViewHolder res = null;

        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.dk__home_category, parent, false);
                res = new CategoryViewHolder(view);
                break;
            case 1:
                View articleView = inflater.inflate(R.layout.dk__home_article, parent, false);
                res = new ArticleViewHolder(articleView);
                break;
        }

        return res;
    }

}
