package requests;

import com.TortaRen.ChinaAlbanianNews.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The read items that history/updateHistory uploads.
 */
public class UploadHistoryList {
    /**
     * Starts empty; setItems swaps in the given list itself.
     */
    private List<ContentItem> items = new ArrayList<>();

    public List<ContentItem> getItems() {
        return items;
    }

    public void setItems(List<ContentItem> items) {
        this.items = items;
    }
}
