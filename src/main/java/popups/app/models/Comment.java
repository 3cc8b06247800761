/*
 * Holds one comment's author name, date text and body, and defines shared string constants
 * alongside them.
 */
package popups.app.models;

public class Comment {
    /**
     * Each constant's value equals its own name except comment_text, whose value is "comment", so
     * code using these must not assume the constant name is the string.
     */
    public static final String comment_count = "comment_count";
    public static final String comments = "comments";
    public static final String posted_date = "posted_date";
    public static final String posted_by_name = "posted_by_name";
    public static final String posted_by = "posted_by";
    public static final String comment_text = "comment";
    public static final String start_index = "start_index";


    private String fullName;
    /**
     * The date stays a plain string, with no parsing or format check.
     */
    private String commentDate;
    private String comment;

    public Comment() {
    }

    public Comment(String fullName, String commentDate, String comment) {
        this.fullName = fullName;
        this.commentDate = commentDate;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
