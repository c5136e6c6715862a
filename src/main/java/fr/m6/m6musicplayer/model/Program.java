/*
 * Extends PlayableItem with an id, a large image URL, a display order, a publication date, a
 * highlight flag and a rating; getRating exposes the rating for IRatedContent. The three nested
 * comparators sort programs on different keys. Each breaks ties with a second key, and each orders
 * publication dates newest first.
 */
package fr.m6.m6musicplayer.model;

import com.sollevia.m6.data.rating.CsaContentRating;
import com.sollevia.m6.data.rating.IRatedContent;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Program extends PlayableItem implements Serializable, IRatedContent<CsaContentRating> {

    private static final long serialVersionUID = 1L;

    private long id;

    private String bigImageUrl;

    private int order;

    private Date publicationDate;

    /**
     * Defaults to CSA_TP, so a program whose rating is never set still reports one through
     * getRating.
     */
    private CsaContentRating csaContentRating = CsaContentRating.CSA_TP;

    private boolean isHighlight = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public CsaContentRating getCsaContentRating() {
        return csaContentRating;
    }

    public void setCsaContentRating(CsaContentRating csaContentRating) {
        this.csaContentRating = csaContentRating;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    public void setHighlight(boolean isHighlight) {
        this.isHighlight = isHighlight;
    }

    @Override
    public CsaContentRating getRating() {
        return csaContentRating;
    }

    public static class OrderDateComparator implements Comparator<Program> {
        @Override
        public int compare(final Program lhs, final Program rhs) {
            // Lower order comes first; equal orders fall back to the newer publication date.
            // Example: order 1 sorts before order 2, and two programs with order 1 put the more
            // recent one first. Both dates must be non-null whenever the orders tie.
            int result = lhs.order - rhs.order;

            if (result == 0) {
                result = rhs.publicationDate.compareTo(lhs.publicationDate);
            }

            return result;
        }
    }

    public static class DateNameComparator implements Comparator<Program> {
        @Override
        public int compare(final Program lhs, final Program rhs) {
            // Newest publication date first, then name ascending. Both programs need a date and,
            // when the dates are equal, a name.
            int result = rhs.publicationDate.compareTo(lhs.publicationDate);

            if (result == 0) {
                result = lhs.getName().compareTo(rhs.getName());
            }

            return result;
        }
    }

    public static class NameDateComparator implements Comparator<Program> {
        @Override
        public int compare(final Program lhs, final Program rhs) {
            // Name ascending through String.compareTo, which is case-sensitive, so "B" sorts
            // before "a". Equal names fall back to the newest date.
            int result = lhs.getName().compareTo(rhs.getName());

            if (result == 0) {
                result = rhs.publicationDate.compareTo(lhs.publicationDate);
            }

            return result;
        }
    }
}
