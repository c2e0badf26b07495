/*
 * Extends the crash-report JSON converter so Bookmark and BookmarkList are written and read under
 * the fixed names "Bookmark" and "BookmarkList". loadClass and getClassName are inverses for these
 * two types and defer to the superclass for every other class.
 */
package app.memo;

import app.crashreport.DefaultJsonConverter;

/**
 * Maps the bookmark classes to fixed type names in JSON.
 */
class BookmarkTypeMap extends DefaultJsonConverter {

  @Override
  public Class loadClass(String className) throws ClassNotFoundException {
    Class clazz;
    if (className.equals("Bookmark")) {
      clazz = Bookmark.class;
    } else if (className.equals("BookmarkList")) {
      clazz = BookmarkList.class;
    } else {
      clazz = super.loadClass(className);
    }
    return clazz;
  }

  @Override
  public String getClassName(Class objectClass) {
    String className;
    if (objectClass.equals(Bookmark.class)) {
      className = "Bookmark";
    } else if (objectClass.equals(BookmarkList.class)) {
      className = "BookmarkList";
    } else {
      className = super.getClassName(objectClass);
    }
    return className;
  }

}
