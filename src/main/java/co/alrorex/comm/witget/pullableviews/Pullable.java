package co.alrorex.comm.witget.pullableviews;

/**
 * The content of a PullToRefreshLayout tells the layout when a pull may start.
 */
public interface Pullable {
	/**
	 * @return true when the content is scrolled to its top, so a pull down refreshes
	 */
	boolean canPullDown();

	/**
	 * @return true when the content is scrolled to its bottom, so a pull up loads more
	 */
	boolean canPullUp();
}
