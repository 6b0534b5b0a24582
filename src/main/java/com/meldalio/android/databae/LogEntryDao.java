/*
 * Reads and writes log entries together with their tags and images, which are stored in separate
 * tables and linked by a log entry id column. Many queries filter on a local entry timestamp in
 * epoch seconds and leave out entries with the deleted status; others, such as the modified-since
 * and paging queries, include them. Saving writes the entry, then replaces its children by
 * deleting every tag and image row for that id and inserting the entry's current ones. Children
 * are attached one entry at a time, or for a list with one IN query per child table whose rows are
 * grouped back per entry. The tag and image DAOs are created on first use and kept for the life of
 * this object.
 */
package com.meldalio.android.databae;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.domain.wrapper.LogEntryArrayWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogEntryDao extends BaseDaoImpl<LogEntry, String>
{
  /**
   * Set by getTagDao on first use and reused afterwards.
   */
  private Dao<Tag, Integer> tagDao = null;

  /**
   * Set by getImageDao on first use; its id type is left open because nothing here looks up an
   * image by its own id.
   */
  private Dao<Image, ?> imageDao;

  public LogEntryDao(ConnectionSource connectionSource)
    throws SQLException
  {
    super(connectionSource, LogEntry.class);
  }

  /**
   * Takes a prebuilt table config instead of reading LogEntry's annotations.
   */
  public LogEntryDao(ConnectionSource connectionSource, DatabaseTableConfig<LogEntry> tableConfig)
    throws SQLException
  {
    super(connectionSource, tableConfig);
  }

  /**
   * Returns null both when no row matches and when more than one does. A found entry, deleted or
   * not, comes back with its tags and images loaded.
   */
  public LogEntry getLogEntry(String id)
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    List<LogEntry> result = queryBuilder.where().eq(LogEntry.ID, id).query();
    if ((result != null) && (result.size() == 1)) {
      LogEntry entry = result.get(0);
      loadChildren(entry);
      return entry;
    }
    return null;
  }

  public List<LogEntry> getLogEntriesForDay(long epochDay)
    throws SQLException
  {
    // Shorthand for newest first with children loaded.
    return getLogEntriesForDay(epochDay, false, true);
  }

  /**
   * Day window in seconds, e.g. epochDay 2 gives 172800 to 259199. between is inclusive at both
   * ends, so an entry exactly at the next midnight belongs to the next day. Entries with status 3
   * are excluded; that is the status saveLogEntryWithStatusDeletedAndDeleteChildren sets.
   */
  public List<LogEntry> getLogEntriesForDay(long epochDay, boolean ascending, boolean loadChildren)
    throws SQLException
  {
    long epochSecondsFrom = epochDay * 24L * 60L * 60L;
    long epochSecondsTo = epochSecondsFrom + 86400L - 1L;

    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    queryBuilder.where().between(LogEntry.DATE_OF_ENTRY_LOCAL, epochSecondsFrom, epochSecondsTo)
      .and().ne(LogEntry.STATUS, LogEntryStatus.DELETED);
    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, ascending);
    List<LogEntry> logEntries = queryBuilder.query();

    // Children are batch-loaded with one query per child table rather than one per entry.
    if (loadChildren) loadChildren(logEntries);

    return logEntries;
  }

  /**
   * Both bounds are inclusive and deleted entries are left out. Unlike getLogEntriesForDay, the
   * caller picks the window directly in epoch seconds.
   */
  public List<LogEntry> getLogEntriesBetween(long epochSecondFrom, long epochSecondTo, boolean ascending, boolean loadChildren)
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    queryBuilder.where().between(LogEntry.DATE_OF_ENTRY_LOCAL, epochSecondFrom, epochSecondTo)
      .and().ne(LogEntry.STATUS, LogEntryStatus.DELETED);
    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, ascending);
    List<LogEntry> logEntries = queryBuilder.query();

    if (loadChildren) loadChildren(logEntries);

    return logEntries;
  }

  /**
   * Finds the nearest non-deleted entry strictly earlier than the given one, using newest-first
   * order with limit 1, and returns null when none qualifies. A positive withinHours also bounds
   * the gap: with withinHours 2 and timestamp 10000, only entries from 2800 to 9999 qualify.
   */
  public LogEntry getLogEntryBefore(LogEntry logEntry, int withinHours, boolean onlyWithBloodGlucoseValue, boolean loadChildren)
    throws SQLException
  {
    long timestamp = logEntry.getDateOfEntryLocal();
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    Where<LogEntry, String> where = queryBuilder.where().lt(LogEntry.DATE_OF_ENTRY_LOCAL, timestamp)
      .and().ne(LogEntry.STATUS, LogEntryStatus.DELETED);

    if (withinHours > 0) {
      where.and().between(LogEntry.DATE_OF_ENTRY_LOCAL, timestamp - withinHours * 60 * 60, timestamp);
    }

    if (onlyWithBloodGlucoseValue) {
      where.and().isNotNull(LogEntry.BLOOD_GLUCOSE_MEASUREMENT);
    }
    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, false);
    queryBuilder.limit(1L);
    List<LogEntry> logEntries = queryBuilder.query();

    LogEntry entry = null;

    if (logEntries.size() != 0) {
      entry = logEntries.get(0);
      if (loadChildren) loadChildren(entry);
    }
    return entry;
  }

  /**
   * Mirror of getLogEntryBefore: strictly later, oldest first. With withinHours 1 and timestamp
   * 10000, entries from 10001 to 13600 qualify.
   */
  public LogEntry getLogEntryAfter(LogEntry logEntry, int withinHours, boolean onlyWithBloodGlucoseValue, boolean loadChildren)
    throws SQLException
  {
    long timestamp = logEntry.getDateOfEntryLocal();

    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    Where<LogEntry, String> where = queryBuilder.where().gt(LogEntry.DATE_OF_ENTRY_LOCAL, timestamp)
      .and().ne(LogEntry.STATUS, LogEntryStatus.DELETED);

    if (withinHours > 0) {
      where.and().between(LogEntry.DATE_OF_ENTRY_LOCAL, timestamp, timestamp + withinHours * 60 * 60);
    }

    if (onlyWithBloodGlucoseValue) {
      where.and().isNotNull(LogEntry.BLOOD_GLUCOSE_MEASUREMENT);
    }
    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, true);
    queryBuilder.limit(1L);
    List<LogEntry> logEntries = queryBuilder.query();

    LogEntry entry = null;

    if (logEntries.size() != 0) {
      entry = logEntries.get(0);
      if (loadChildren) loadChildren(entry);
    }
    return entry;
  }

  /**
   * Today is the UTC day taken from the system clock. At 200000000 ms the day is 2 and the cutoff
   * is 172800. There is no upper bound, so entries dated later than today are included. Children
   * are not loaded.
   */
  public List<LogEntry> getTodaysLogEntrys() throws SQLException
  {
    long todayEpochDay = System.currentTimeMillis() / 1000L / 60L / 60L / 24L;
    long todayEpochSecond = todayEpochDay * 24L * 60L * 60L;

    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    queryBuilder.where().ge(LogEntry.DATE_OF_ENTRY_LOCAL, todayEpochSecond)
      .and().ne(LogEntry.STATUS, LogEntryStatus.DELETED);
    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, false);
    return queryBuilder.query();
  }

  /**
   * The cutoff is counted back from the current second, not from midnight: 1 day back at 100000 s
   * gives 13600, and only later entries match. Deleted entries are included and children are not
   * loaded.
   */
  public List<LogEntry> getLogEntrys(int daysBackFromNow) throws SQLException
  {
    long epochSecond = System.currentTimeMillis() / 1000L - daysBackFromNow * 24 * 60 * 60;
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    return queryBuilder.where().gt(LogEntry.DATE_OF_ENTRY_LOCAL, epochSecond).query();
  }

  /**
   * Filters only on modification time, so deleted entries are returned too; the bound is
   * exclusive.
   */
  public List<LogEntry> getLogEntriesModifiedSince(long sinceEpochSeconds)
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    List<LogEntry> logEntries = queryBuilder.where().gt(LogEntry.MODIFIED_AT, sinceEpochSeconds).query();
    loadChildren(logEntries);
    return logEntries;
  }

  /**
   * ORs the given values together, so (1, 2) becomes status = 1 OR status = 2. No or() is appended
   * after the last value.
   */
  public List<LogEntry> getLogEntriesWithStatus(int... status)
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    Where<LogEntry, String> where = queryBuilder.where();
    for (int i = 0; i < status.length; i++) {
      where = where.eq(LogEntry.STATUS, status[i]);
      if (i < status.length - 1) {
        where = where.or();
      }
    }
    List<LogEntry> logEntries = where.query();
    loadChildren(logEntries);
    return logEntries;
  }

  /**
   * Streams non-deleted entries newest first without children. The caller must close the iterator
   * to release its cursor.
   */
  public CloseableIterator<LogEntry> getLogEntriesIterator()
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();
    Where<LogEntry, String> where = queryBuilder.where();
    where.ne(LogEntry.STATUS, LogEntryStatus.DELETED);

    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, false);

    return iterator(queryBuilder.prepare());
  }

  /**
   * Streams every image row, most recently taken first, whatever the status of its log entry. The
   * caller must close it.
   */
  public CloseableIterator<Image> getImagesIterator()
    throws SQLException
  {
    Dao<Image, ?> dao = getImageDao();
    QueryBuilder<Image, ?> queryBuilder = dao.queryBuilder();

    queryBuilder.orderBy(Image.TAKEN_AT, false);

    return dao.iterator(queryBuilder.prepare());
  }

  /**
   * Pages through all entries, deleted ones included, newest first. With limit 20 and offset 40 it
   * returns the third page of 20.
   */
  public List<LogEntry> getLogEntries(long limit, long offset)
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();

    queryBuilder.orderBy(LogEntry.DATE_OF_ENTRY_LOCAL, false).limit(limit).offset(offset);
    List<LogEntry> logEntries = queryBuilder.query();
    loadChildren(logEntries);
    return logEntries;
  }

  /**
   * Includes deleted entries and returns the entry without children; returns null on an empty
   * table.
   */
  public LogEntry getLastModifiedLogEntry()
    throws SQLException
  {
    QueryBuilder<LogEntry, String> queryBuilder = queryBuilder();

    queryBuilder.orderBy(LogEntry.MODIFIED_AT, false).limit(1L);
    List<LogEntry> logEntries = queryBuilder.query();

    if (logEntries.size() == 1) {
      return logEntries.get(0);
    }
    return null;
  }

  /**
   * Picks the entry with the latest entry date that has at least one image row, ignoring status,
   * then reloads it with its children through getLogEntry.
   */
  public LogEntry getLogEntryWithLatestPicture()
    throws SQLException
  {
    String rawQuery = "select l.id from logentries l join images i on l.id = i.logentry_id order by date_of_entry_local desc limit 1";
    GenericRawResults<String[]> rawResults = queryRaw(rawQuery);
    List<String[]> results = rawResults.getResults();
    if ((results == null) || (results.size() == 0)) {
      return null;
    }
    String[] resultArray = results.get(0);
    String logentryId = resultArray[0];

    return getLogEntry(logentryId);
  }

  public void saveLogEntries(LogEntryArrayWrapper logEntryArrayWrapper)
    throws SQLException
  {
    saveLogEntries(logEntryArrayWrapper.getLogEntries());
  }

  /**
   * Entries are saved one by one in list order. A failure stops the loop and throws, and earlier
   * entries stay saved unless the caller wraps this call in a transaction.
   */
  public void saveLogEntries(List<LogEntry> logEntries) throws SQLException
  {
    for (LogEntry entry : logEntries)
      saveLogEntry(entry);
  }

  /**
   * Replaces children rather than merging them: every tag and image row for the entry's id is
   * deleted, then the entry's current ones are inserted with their log entry id set. The tag set
   * must not be null, while a null image list just leaves the entry with no image rows.
   */
  public void saveLogEntry(LogEntry entry)
    throws SQLException
  {
    // An id already in the table is updated; a new id is inserted.
    createOrUpdate(entry);
    Dao<Tag, Integer> tagsDao = getTagDao();
    Dao<Image, ?> imagesDao = getImageDao();

    DeleteBuilder<Tag, Integer> delBuilder = tagsDao.deleteBuilder();
    delBuilder.where().eq(Tag.LOGENTRY_ID, entry.getId());
    delBuilder.delete();
    String logId = entry.getId();
    Set<Tag> tags = entry.getTags();

    for (Tag tag : tags) {
      tag.setLogEntryId(logId);
      tagsDao.create(tag);
    }

    DeleteBuilder<Image, ?> delBuilderImage = imagesDao.deleteBuilder();
    delBuilderImage.where().eq(Image.LOGENTRY_ID, entry.getId());
    delBuilderImage.delete();
    List<Image> images = entry.getMealImages();
    if (images != null)
      for (Image image : images) {
        image.setLogEntryId(logId);
        imagesDao.create(image);
      }
  }

  /**
   * Marks the entry deleted, removes its image and tag rows, and clears the children it holds in
   * memory. Because it ends with update, only an entry already in the table is changed; a new one
   * is not inserted.
   */
  public void saveLogEntryWithStatusDeletedAndDeleteChildren(LogEntry entry)
    throws SQLException
  {
    entry.setStatus(LogEntryStatus.DELETED);

    List<Image> images = entry.getMealImages();
    DeleteBuilder<Image, ?> delBuilderImage = getImageDao().deleteBuilder();
    delBuilderImage.where().eq(Image.LOGENTRY_ID, entry.getId());
    delBuilderImage.delete();

    // The image list and meal image id are cleared only when the entry held images, so an entry
    // with no loaded images keeps its meal image id.
    if ((images != null) && (images.size() > 0)) {
      entry.setMealImages(null);
      entry.setMealImageId(null);
    }

    // Tag rows are deleted by logentry_id too, so an entry fetched without children loses them.
    DeleteBuilder<Tag, Integer> delBuilderTag = getTagDao().deleteBuilder();
    delBuilderTag.where().eq(Tag.LOGENTRY_ID, entry.getId());
    delBuilderTag.delete();

    Set<Tag> tags = entry.getTags();
    if ((tags != null) && (tags.size() > 0)) {
      entry.setTags(null);
    }

    update(entry);
  }

  /**
   * Counts every row, deleted ones included. count(*) always yields one row, so get(0) always
   * finds a value.
   */
  public long getCount() throws SQLException
  {
    String rawQuery = "select count(*) from logentries\n";
    GenericRawResults<String[]> rawResults = queryRaw(rawQuery);
    List<String[]> results = rawResults.getResults();
    String[] resultArray = results.get(0);
    return Long.parseLong(resultArray[0]);
  }

  /**
   * Sums points over all rows, deleted ones included. An empty table gives a NULL sum, which is
   * returned as 0.
   */
  public int getAllPoints() throws SQLException
  {
    String rawQuery = "select sum(points) from logentries\n";

    GenericRawResults<String[]> rawResults = queryRaw(rawQuery);
    List<String[]> results = rawResults.getResults();
    String[] resultArray = results.get(0);
    String resultString = resultArray[0];
    return resultString != null ? Integer.parseInt(resultString) : 0;
  }

  /**
   * Same day window and statuses as getLogEntriesForDay.
   */
  public int getPointsForDay(long epochDay) throws SQLException
  {
    long epochSecondsFrom = epochDay * 24L * 60L * 60L;
    // Ends one second before the next day starts: day 2 gives 259199.
    long epochSecondsTo = (epochDay + 1L) * 24L * 60L * 60L - 1L;
    String rawQuery = "select sum(points) from logentries\nwhere date_of_entry_local between ? and ? and status <> 3;";

    GenericRawResults<String[]> rawResults = queryRaw(rawQuery, String.valueOf(epochSecondsFrom), String.valueOf(epochSecondsTo));
    String resultString = rawResults.getResults().get(0)[0];

    // A day with no matching entries gives a NULL sum, which is returned as 0.
    return resultString != null ? Integer.parseInt(resultString) : 0;
  }

  /**
   * Runs two queries for a single entry. Tags become null rather than an empty set when there are
   * none, while images come back as a list that may be empty.
   */
  public void loadChildren(LogEntry logEntry)
    throws SQLException
  {
    logEntry.setTags(getTags(logEntry.getId()));
    logEntry.setMealImages(getImages(logEntry.getId()));
  }

  /**
   * Entries with no child rows end up with null for both tags and images, overwriting whatever
   * they held.
   */
  public void loadChildren(List<LogEntry> logEntries)
    throws SQLException
  {
    loadImages(logEntries);
    loadTags(logEntries);
  }

  /**
   * Counts image rows with an upload time set, across all entries regardless of their status.
   */
  public long getUploadedImagesCount() throws SQLException
  {
    Dao<Image, ?> imageDao = getImageDao();
    String rawQuery = "select count(*) from images\nwhere uploaded_at IS NOT NULL";
    GenericRawResults<String[]> rawResults = imageDao.queryRaw(rawQuery);
    List<String[]> results = rawResults.getResults();
    String[] resultArray = results.get(0);
    return Long.parseLong(resultArray[0]);
  }

  private Set<Tag> getTags(String logId)
    throws SQLException
  {
    List<Tag> tagsList = getTagDao().queryBuilder().where().eq(Tag.LOGENTRY_ID, logId).query();
    return ((tagsList != null) && (tagsList.size() > 0)) ? new HashSet<>(tagsList) : null;
  }

  /**
   * Fetches the tags for every given id in one IN query sorted by log entry id, then groups each
   * run of equal ids into a set. For example, the ids a, a, b give a two tags and b one tag.
   */
  private void loadTags(List<LogEntry> logEntries)
    throws SQLException {
    QueryBuilder<Tag, Integer> queryBuilder = getTagDao().queryBuilder();

    String[] ids = new String[logEntries.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = logEntries.get(i).getId();
    }
    queryBuilder.where().in(Tag.LOGENTRY_ID, ids);
    queryBuilder.orderBy(Tag.LOGENTRY_ID, true);
    List<Tag> tagsList = queryBuilder.query();

    // tags are ordered by log entry id, so consecutive runs belong to one entry
    HashMap<String, Set<Tag>> map = new HashMap<>();
    String prevEntryId = null;
    HashSet<Tag> currentSet = new HashSet<>();
    for (Tag tag : tagsList) {
      String currentId = tag.getLogEntryId();
      // The size check skips the first tag, when prevEntryId is still null. After that, each
      // change of id stores the finished set under the previous id.
      if ((!currentId.equals(prevEntryId)) && (currentSet.size() > 0)) {
        map.put(prevEntryId, currentSet);
        currentSet = new HashSet<>();
      }
      currentSet.add(tag);
      prevEntryId = currentId;
    }
    // Stores the last run, which no change of id closes.
    if (currentSet.size() > 0) {
      map.put(prevEntryId, currentSet);
    }
    for (LogEntry logEntry : logEntries)
      logEntry.setTags(map.get(logEntry.getId()));
  }

  private List<Image> getImages(String logId)
    throws SQLException
  {
    return getImageDao().queryBuilder().where().eq(Image.LOGENTRY_ID, logId).query();
  }

  /**
   * Same single-query grouping as loadTags, but each entry's images are collected into a list.
   */
  private void loadImages(List<LogEntry> logEntries)
    throws SQLException
  {
    QueryBuilder<Image, ?> queryBuilder = getImageDao().queryBuilder();

    String[] ids = new String[logEntries.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = logEntries.get(i).getId();
    }
    queryBuilder.where().in(Image.LOGENTRY_ID, ids);
    queryBuilder.orderBy(Image.LOGENTRY_ID, true);
    List<Image> imageList = queryBuilder.query();

    // images are ordered by log entry id, so consecutive runs belong to one entry
    HashMap<String, List<Image>> map = new HashMap<>();
    String prevEntryId = null;
    ArrayList<Image> currentSet = new ArrayList<>();

    for (Image image : imageList) {
      String currentId = image.getLogEntryId();
      if ((!currentId.equals(prevEntryId)) && (currentSet.size() > 0)) {
        map.put(prevEntryId, currentSet);
        currentSet = new ArrayList<>();
      }
      currentSet.add(image);
      prevEntryId = currentId;
    }
    // Stores the last run, which no change of id closes.
    if (currentSet.size() > 0) {
      map.put(prevEntryId, currentSet);
    }
    for (LogEntry logEntry : logEntries)
      logEntry.setMealImages(map.get(logEntry.getId()));
  }

  /**
   * Created once through DaoManager on this DAO's connection source, then reused.
   */
  private Dao<Tag, Integer> getTagDao()
    throws SQLException
  {
    if (this.tagDao == null) {
      this.tagDao = DaoManager.createDao(this.connectionSource, Tag.class);
    }
    return this.tagDao;
  }

  /**
   * Same lazy creation as getTagDao, for images.
   */
  private Dao<Image, ?> getImageDao()
    throws SQLException
  {
    if (this.imageDao == null) {
      this.imageDao = DaoManager.createDao(this.connectionSource, Image.class);
    }
    return this.imageDao;
  }
}
