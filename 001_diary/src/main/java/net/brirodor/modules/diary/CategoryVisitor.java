package net.brirodor.modules.diary;

/**
 * Enables applications the visiting of {@link Category} hierarchies. At
 * creation time of a visitor instance no hierarchy information is needed as
 * the category hierarchy related methods can be invoked during the callback
 * methods.
 *
 */
public interface CategoryVisitor {

  /***************************************************************************
   * Method that is called for each category if the visitor object is passed
   * to {@link Category#accept}. The visitor has the opportunity to
   * partially or fully inspect the hierarchy under the initial category given
   * with {@link Category#accept} and by returning <code>false</code> it can
   * cancel the whole process.
   * <p>
   * 
   * @param category a <code>Category</code> object describing the category
   *          currently visited (the current category in the
   *          {@link Category#accept} pass through the hierarchy).
   * @return <code>true</code> if the category pass-through should continue
   *         after this visit, <code>false</code> to cancel the whole
   *         pass-through.
   **************************************************************************/
  public boolean visit(Category category);

}
