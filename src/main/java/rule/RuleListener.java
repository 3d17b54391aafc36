package rule;

/**
 * Answers of the consent dialog: its two buttons and the two agreement links in its notice.
 */
public interface RuleListener {
    void agree();

    void against();

    void oneClick();

    void twoClick();
}
