package net.brirodor.modules.diary;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.CompareTool;
import net.brirodor.util.EmptyIterator;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Represents a category in a hierarchical list by holding a string name and
 * references to its parent and children categories.
 */
public final class Category implements Comparable<Category> {

	/**
	 * Trimmed on storage and used as the key under which the parent's children map files this
	 * category, so setName must re-register it there whenever it changes.
	 */
	private String name;
	/**
	 * Null for a root; only addChild, removeChild and setName (detaching a displaced sibling)
	 * assign it, and they keep it in step with the parent's children map.
	 */
	private Category parent;
	/**
	 * Created lazily by addChild and set back to null by removeChild when the last child leaves,
	 * so every reader has to handle null as "no children".
	 */
	private HashMap<String, Category> children;

	/***************************************************************************
	 * constructor
	 **************************************************************************/

	/**
	 * Creates a category object from a given non-null non-empty name string,
	 * conforming to the naming rules of {@link #setName}.
	 * Without additional calls, the object created thus isn't part of any
	 * {@link Category} hierarchy.
	 * <p>
	 * 
	 * @param name
	 *          the name of the category.
	 * @throw IllegalArgumentException see {@link #setName}.
	 **************************************************************************/
	public Category(String name) {
		// set the name of the category
		setName(name);
	}

	/***************************************************************************
	 * properties
	 **************************************************************************/

	/**
	 * Returns the absolute name of this {@link Category}, i.e. the names of all
	 * its parents starting at the root, followed by its own name, separated
	 * by ": ".
	 * <p>
	 * 
	 * @return a String containing the absolute name of this category.
	 * @see #getName()
	 **************************************************************************/
	public final String getAbsoluteName() {
		// return the absolute node name by appending the names of this
		// category's parents
		return (parent == null) ? (name) :
				(parent.getAbsoluteName() + ": " + name);
	}

	/***************************************************************************
	 * Returns the absolute name of the category with a specific level of detail.
	 * <p>
	 * 
	 * @return the absolute name of this category, including only the parents
	 *         whose level is at least the given level of detail.
	 **************************************************************************/
	public final String getAbsoluteName(int levelOfDetail) {
		// allocate a string to hold the name
		String result = name;
		// does a parent category exist whose level is not below the
		// desired level of detail
		if ((parent != null) && (parent.getLevel() >= levelOfDetail)) {
			// use the parent category's resulted absolute name for this base
			result = parent.getAbsoluteName(levelOfDetail) + ": " + name;
		}
		// return the result
		return result;
	}

	/***************************************************************************
	 * Returns the name of the category.
	 * <p>
	 * 
	 * @return a String containing the name that was given to {@link #setName},
	 *         trimmed of leading and trailing whitespace.
	 **************************************************************************/
	public final String getName() {
		// return the name of the category
		return name;
	}

	/***************************************************************************
	 * Checks whether the supplied string satisfies the same requirements on
	 * category names as is imposed by {@link #setName(String)}.
	 * <p>
	 * 
	 * @param string
	 *          a string to check whether it follows the naming convention of
	 *          the category objects. If <code>null</code> is passed,
	 *          <code>false</code> is returned.
	 * @return <code>true</code> if the string conforms to the naming rules of
	 *         {@link Category}, <code>false</code> otherwise.
	 **************************************************************************/
	public static boolean isValidName(String string) {
		// assume the name cannot be valid
		boolean valid = false;
		// is a non-null name string passed...
		if (string != null) {
			// determine the length of the string
			int length = string.length();
			// ...and if it is of positive length
			if (length > 0) {
				// get its first character
				char first = string.charAt(0);
				// and if it is a letter or number...
				if (Character.isLetterOrDigit(first) ||
						// ...or one of the allowed delimiters
						(first == '.') || (first == '-') || (first == '_')) {
					// then it could be valid
					valid = true;
					// if it is not just a length-1 string...
					if (length > 1) {
						// check the last character
						char last = string.charAt(length - 1);
						// and if it is a colon or whitespace
						if ((last == ':') ||
								// ...then the name can not be valid
								Character.isWhitespace(last)) {
							// it cannot be valid as names may not end with
							// colons or whitespace
							valid = false;
						}
						// starting with the second character...
						for (int index = 1; (index < length - 1) && valid; ++index) {
							// Only interior characters are checked here; the first and last were
							// tested above, and the loop stops at the first failure because valid
							// is part of the condition.
							char character = string.charAt(index);
							// ...loop over the string checking that each character
							// is printable (or a tab)...
							valid = ((character >= ' ') || (character == '\t')) &&
									// ...and not a colon
									(character != ':');
						}
					}
				}
			}
		}
		// return the result of the check
		return valid;
	}

	/***************************************************************************
	 * Sets the name of this category, throwing an exception if the
	 * restrictions for category names are not met:
	 * <ul>
	 * <li>The category names must not be <code>null</code> or empty.
	 * <li>They must start with an alphanumeric character or one of the
	 * delimiters '.', '-', '_'.
	 * <li>They must not end with a whitespace or colon.
	 * <li>They must not contain characters with codes between 0 and 31
	 * (with the exception of the tab character).
	 * <li>They must not contain colons in any place.
	 * </ul>
	 * <p>
	 * 
	 * @param categoryName
	 *          the name intended to be used for this category.
	 * @throw IllegalArgumentException if the given name is <code>null</code>
	 *        or does not conform to the rules stated above.
	 **************************************************************************/
	public final void setName(String categoryName) {
		// if the category name string is not valid
		if (!isValidName(categoryName)) {
			// an illegal argument exception has to be thrown
			throw new IllegalArgumentException();
		}
		// if this category is part of a hierarchy...
		if (parent != null) {
			// it has to notify its parent about its decision to change the
			// name
			parent.children.remove(name);
		}
		// remove white spaces from beginning and end of the name string and
		// store it
		name = categoryName.trim();
		// if this category is part of a hierarchy...
		if (parent != null) {
			// register it as a child under its new name, detaching any sibling
			// that was registered under that name
			Category displaced = parent.children.put(name, this);
			if ((displaced != null) && (displaced != this)) {
				displaced.parent = null;
			}
		}
	}

	/***************************************************************************
	 * Returns the root of the hierarchy this category belongs to.
	 * If there is no parent, <code>this</code> is returned to indicate that
	 * this category is the root.
	 * <p>
	 * 
	 * @return this category's root category.
	 **************************************************************************/
	public final Category getRoot() {
		// start at this category as the first ancestor that could be root
		// itself
		Category root = this;
		// traverse the parental hierarchy (if any)...
		for (Category next = getParent(); next != null;
				// ...continuously defining the level above the current one as
				// the possible root
				root = next, next = next.getParent()) {
		}
		// the root will contain the parent that has no parent itself
		return root;
	}

	/***************************************************************************
	 * Returns this category's level in the hierarchy. Categories having no
	 * parent are at level 0, each other category is one level below its
	 * parent.
	 * <p>
	 * 
	 * @return the number of ancestors of this category.
	 **************************************************************************/
	public final int getLevel() {
		// allocate an integer to hold the level
		int level = 0;
		// traverse the parental hierarchy (if any)...
		for (Category next = getParent(); next != null;
				// ...continuously incrementing the level
				++level, next = next.getParent()) {
		}
		// the number of ancestors gives the level
		return level;
	}

	/***************************************************************************
	 * Returns the path between this category and its root. This path consists
	 * of an array of all parental nodes beginning with the root node and
	 * ending with this category.
	 * <p>
	 * 
	 * @return an array of Category objects containing this category's
	 *         hierarchical parents up to its root.
	 **************************************************************************/
	public final Category[] getPath() {
		// allocate an array of categories to define the path
		Category[] path = new Category[getLevel() + 1];
		// the category currently placed into the path
		Category next;
		// get the number of the last element of the array to append the
		// next element
		int index = path.length - 1;
		// first append this category to the end of the path
		path[index--] = this;
		// traverse the parental hierarchy (if any) starting by checking
		// this...
		for (next = getParent(); next != null;
				// ...and working down from the upper to lower indices
				path[index--] = next, next = next.getParent()) {
		}
		// return the parental path including this category
		return path;
	}

	/***************************************************************************
	 * Returns a boolean value defining whether the given category is an
	 * ancestor of this category. This involves testing all parental
	 * hierarchical levels of this category.
	 * <p>
	 * 
	 * @param category
	 *          a Category object. Any <code>null</code> value will result in a
	 *          <code>true</code> return value.
	 * @return <code>true</code> if the given category is in this category's
	 *         hierarchy, <code>false</code> otherwise.
	 **************************************************************************/
	public final boolean isChildOf(Category category) {
		// null-values are seen as implicit parents of any category
		boolean isChild = (category == null);
		// if the value is not null
		if (!isChild) {
			// walk up this category's parental hierarchy...
			Category next = getParent();
			// The do-while tests next before advancing, and next == category never holds for a
			// non-null category once next is null, so a root category returns false.
			do {
				// ...testing whether any parent is the given category
				isChild = (next == category);
				// this test stops when a matching parent is found or there are
				// no more parents left
			} while (!isChild && (next != null) &&
					(next = next.getParent()) != null);
		}
		// return the result
		return isChild;
	}

	/***************************************************************************
	 * Returns a boolean value defining whether this category is the root of a
	 * hierarchy.
	 * <p>
	 * 
	 * @return <code>true</code> if this category is root <code>false</code>
	 *         otherwise.
	 **************************************************************************/
	public final boolean isRoot() {
		// a category is only root if it is not a child of any category
		return parent == null;
	}

	/***************************************************************************
	 * Returns the parent of this category.
	 * <p>
	 * 
	 * @return this category's parent or <code>null</code> if there is none.
	 **************************************************************************/
	public final Category getParent() {
		// Every walk up the hierarchy goes through this getter, so getRoot, getLevel, getPath and
		// isChildOf all stop at the first null parent.
		return parent;
	}

	/***************************************************************************
	 * Returns the number of children held.
	 * <p>
	 * 
	 * @return the child category count.
	 **************************************************************************/
	public final int getChildCount() {
		// check if there's an internal hashmap for children registration and
		// return its size if there is one (else return 0)
		return (children == null) ? 0 : children.size();
	}

	/***************************************************************************
	 * Returns an iterator iterating over all child names.
	 * <p>
	 * 
	 * @return a String iterator to iterate over the child names.
	 **************************************************************************/
	public final Iterator<String> getChildNames() {
		// check if there's an internal hashmap for children registration
		// if not
		return (children == null) ?
				// return an empty iterator
				(Iterator<String>) new EmptyIterator<String>() :
				// else return an iterator over the hashmap names
				children.keySet().iterator();
	}

	/***************************************************************************
	 * Returns the requested child if existent (<code>null</code> otherwise).
	 * <p>
	 * 
	 * @return the {@link Category} object named <code>childName</code>
	 *         or <code>null</code> if there is no match.
	 **************************************************************************/
	public final Category getChild(String childName) {
		// return the child category if existent, else null (or null if this
		// category has no children)
		return (children == null) ? null : children.get(childName);
	}

	/***************************************************************************
	 * Sets a {@link Category} object as a child of this category, removing it
	 * from its previous parent if there was one.
	 * <p>
	 * 
	 * @param child
	 *          a <code>Category</code> object to be set as a child.
	 **************************************************************************/
	public final void addChild(Category child) {
		// if the category was no child before
		if (child.parent != this) {
			// remove it from its parent if possible
			if (child.parent != null) {
				// Detaching from the old parent first keeps the old children map from still
				// listing a category whose parent field points elsewhere.
				child.parent.removeChild(child);
			}
			// set this category as new parent
			child.parent = this;
			// if no children were registered before
			if (children == null) {
				// initialize the hashmap for child registration
				children = new HashMap<String, Category>();
			}
			// save the child categories by their names, detaching any child
			// that was registered under the same name
			Category displaced = children.put(child.getName(), child);
			if ((displaced != null) && (displaced != child)) {
				displaced.parent = null;
			}
		}
	}

	/***************************************************************************
	 * Removes the given child from this category.
	 * <p>
	 * 
	 * @param child
	 *          the child category to remove from this node.
	 **************************************************************************/
	public final void removeChild(Category child) {
		// if this is the child's parent
		if (child.parent == this) {
			// delete the parent
			child.parent = null;
			// remove this child from the child store of this category
			children.remove(child.getName());
			// if this node has no more children
			if (children.size() == 0) {
				// delete the children structure
				children = null;
			}
		}
	}

	/***************************************************************************
	 * Method that attempts to visit this and all children categories. If
	 * sorted visiting is demanded, the children of each category are visited
	 * in alphabetical order of their names.
	 * 
	 * @param visitor
	 *          visitor instance to present each category to starting with this
	 *          one.
	 * @param visitSorted
	 *          defines whether the children should be visited in
	 *          alphabetically sorted order or not.
	 * @return <code>true</code> if the visitor returned <code>true</code> for
	 *         all {@link CategoryVisitor#visit(Category)} calls or
	 *         <code>false</code> if it returned <code>false</code> on any of
	 *         them.
	 **************************************************************************/
	public final boolean accept(CategoryVisitor visitor, boolean visitSorted) {
		// check whether to continue or not by passing this category to the
		// visitor
		// if accepted
		if (visitor.visit(this)) {
			// if there are children to visit
			if (children != null) {
				// if the children should be visited sorted
				if (visitSorted) {
					// allocate a container to hold the unsorted names
					String[] sortedNames = children.keySet().toArray(
							new String[children.size()]);
					// sort the array
					Arrays.sort(sortedNames);
					// loop over the children in the order of the sorted names
					for (String name : sortedNames) {
						// if any child doesn't accept the visitor
						if (!children.get(name).accept(visitor, true)) {
							// cancel recursion and return false
							return false;
						}
					}
				} else {
					// issue the visit of all children to the visitor
					for (Category child : children.values()) {
						// if any child doesn't accept the visitor
						if (!child.accept(visitor, false)) {
							// cancel recursion and return false
							return false;
						}
					}
				}
			}
			// return true to inform the parent that we accepted the visitor
			return true;
		}
		// the visitor does not wish any more visits
		return false;
	}

	/***************************************************************************
	 * Implements Comparable&lt;Category&gt;. Identical objects are equal, a
	 * <code>null</code> parameter is "smaller" than this category, categories
	 * of different classes are ordered by their class names and otherwise
	 * {@link #compareMembers(Object)} decides.
	 * <p>
	 * 
	 * @param category
	 * 					Category to which this category is compared.
	 * @return a negative integer if this category is "smaller" than the
	 *         parameter, a value of 0 if the two categories are equal or a
	 *         positive value if this category is "bigger".
	 **************************************************************************/
	@Override
	public final int compareTo(Category category) {
		// if both categories are the same
		if (this == category) {
			// they are equal
			return 0;
		}
		// check if the parameter corresponds to a valid instance
		// if not
		if (category == null) {
			// this category is "bigger"
			return 1;
		}
		// check if the parameters are instances of similar classes
		// if not
		if (getClass() != category.getClass()) {
			// compare the class names
			return getClass().getName().compareTo(category.getClass().getName());
		}
		// the parameters are of the same class, so invoke the member
		// comparison method
		return compareMembers(category);
	}

	/***************************************************************************
	 * Compares the member data of this object with that of another instance
	 * of the same class.
	 * 
	 * @param object
	 *          the object to be compared to. It is ensured that this object is
	 *          an instance of a class identical to that of this one.
	 * @return the result of comparing the names of both categories: 0 on
	 *         equality, a negative value if this object is "smaller" than the
	 *         parameter or a positive value if it is "bigger".
	 **************************************************************************/
	protected int compareMembers(Object object) {
		// the cast will work due to the class check in compareTo()
		Category category = (Category) object;
		// allocate a holder for the comparison result
		int result;
		// if the comparison of the category names produced a difference
		if ((result = CompareTool.compare(name, category.name)) != 0) {
			// use that difference as result
			return result;
		}
		// there was no difference, return 0 indicating equality
		return 0;
	}

	/***************************************************************************
	 * Compares the object with another object for equality.
	 * 
	 * @return <code>true</code> if the other object is of the same class and
	 *         all fields specified in the class are equal as defined by
	 *         {@link EqualTool#equals(Object, Object)} or <code>false</code>
	 *         else.
	 **************************************************************************/
	@Override
	public final boolean equals(Object object) {
		// if the parameter is the same object
		if (object == this) {
			// the objects match obviously
			return true;
		}
		// if the argument object is not identically typed
		if ((object == null) || (getClass() != object.getClass())) {
			// the objects don't match as one of them is null or both objects
			// are of different classes
			return false;
		}
		// call the comparison method for this class to determine equality
		return isEqual(object);
	}

	/***************************************************************************
	 * Overridable method to compare this category object with the object
	 * passed as parameter that is EQUALLY TYPED.
	 * <p>
	 * 
	 * @return <code>true</code> if all members are equal, we can assume that
	 *         this and the parameter object are equal.
	 **************************************************************************/
	protected boolean isEqual(Object argument) {
		// the cast will work due to the class check in equals()
		Category that = (Category) argument;
		// the objects are equal if their parents and names are equal
		return EqualTool.equals(parent, that.parent) &&
				EqualTool.equals(name, that.name);
	}

	/***************************************************************************
	 * Calculates the hash code of this object combined with the class in
	 * conjunction with {@link #computeHashCode()}.
	 * <p>
	 * 
	 * @see #computeHashCode()
	 **************************************************************************/
	@Override
	public final int hashCode() {
		// return the combined hash code of this class and the object-specific
		// hash code
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	/***************************************************************************
	 * Computes the object-specific part of the hash code of this category
	 * from all data components listed in {@link #isEqual(Object)}.
	 **************************************************************************/
	protected int computeHashCode() {
		// compute and return the hash code of the private members of this
		// class
		return
		// we combine the hash of the parent category
		HashTool.combine(HashTool.compute(parent),
				// with the hash of this category's name
				HashTool.compute(name));
	}

	/***************************************************************************
	 * Returns the string representation of this category, i.e. its name without
	 * quotes or other decoration. (Hierarchical information can be obtained
	 * with other methods.)
	 * <p>
	 * 
	 * @return a string containing the category name.
	 * @see #getName()
	 **************************************************************************/
	@Override
	public String toString() {
		// return the name of the category as representation string
		return name;
	}
}
