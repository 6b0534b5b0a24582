/*
 * Reads and writes users and mentoring relations through ORMLite, with the username as the users
 * table's primary key. Mentorings go through a second DAO that getMentoringDao creates on first
 * use over the same connection source. Saving a mentoring first makes sure both users have rows,
 * then deletes any stored mentoring for the same mentor and mentee pair before creating the new
 * one. saveMentorings also rewrites the other side's user row from the given object, keeping the
 * stored password, before saving each mentoring.
 */
package com.meldalio.android.databae;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.User;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for users and the mentorings between them. Saving a mentoring stores the other side's user
 * and leaves the rows of users already stored (which hold the password) as they are.
 */
public class UserDao extends BaseDaoImpl<User, String>
{
  /**
   * Null until getMentoringDao first runs; after that, every mentoring query and write goes
   * through this one instance.
   */
  private Dao<Mentoring, Long> mentoringDao;

  public UserDao(ConnectionSource connectionSource)
    throws SQLException
  {
    super(connectionSource, User.class);
  }

  public UserDao(ConnectionSource connectionSource, DatabaseTableConfig<User> tableConfig)
    throws SQLException
  {
    super(connectionSource, tableConfig);
  }

  /**
   * Returns null when no user has this username.
   */
  public User getUser(String username)
    throws SQLException
  {
    return queryForId(username);
  }

  public void saveUser(User user)
    throws SQLException
  {
    createOrUpdate(user);
  }

  /**
   * The mentorings in which the user is the mentor; never null.
   */
  public List<Mentoring> getMentees(String username)
    throws SQLException
  {
    return getMentoringDao().queryForEq(Mentoring.MENTOR_ID, username);
  }

  /**
   * The mentorings in which the user is the mentee; never null.
   */
  public List<Mentoring> getMentors(String username)
    throws SQLException
  {
    return getMentoringDao().queryForEq(Mentoring.MENTEE_ID, username);
  }

  public void saveMentoring(Mentoring mentoring)
    throws SQLException
  {
    createIfAbsent(mentoring.getMentor());
    createIfAbsent(mentoring.getMentee());
    // Deleting every stored row for the same mentor and mentee before create keeps at most one
    // mentoring per pair, and create then gives the new row a fresh generated id.
    List<Mentoring> stored = getMentoringDao().queryBuilder().where()
        .eq(Mentoring.MENTOR_ID, mentoring.getMentor().getUsername()).and()
        .eq(Mentoring.MENTEE_ID, mentoring.getMentee().getUsername()).query();
    for (Mentoring old : stored) {
      getMentoringDao().delete(old);
    }
    getMentoringDao().create(mentoring);
  }

  /**
   * @param isMentee true when the current user is the mentee of these mentorings: the mentors are
   *          then stored or updated, else the mentees.
   */
  public void saveMentorings(List<Mentoring> mentorings, boolean isMentee)
    throws SQLException
  {
    for (Mentoring mentoring : mentorings) {
      User other = isMentee ? mentoring.getMentor() : mentoring.getMentee();
      // Looked up by username, the primary key; null means the other user has no row yet, so it is
      // created.
      User stored = getUser(other.getUsername());
      if (stored == null) {
        create(other);
      } else {
        // the stored row keeps its password
        update(copyPassword(stored, other));
      }
      // The other user now has a row, so createIfAbsent inside saveMentoring leaves it alone.
      saveMentoring(mentoring);
    }
  }

  private void createIfAbsent(User user)
    throws SQLException
  {
    if (user != null && !idExists(user.getUsername())) {
      create(user);
    }
  }

  private User copyPassword(User from, User to)
  {
    try {
      to.setPassword(from.getPassword());
    } catch (NullPointerException e) {
      // no password stored
    }
    return to;
  }

  private Dao<Mentoring, Long> getMentoringDao()
    throws SQLException
  {
    if (this.mentoringDao == null) {
      this.mentoringDao = DaoManager.createDao(this.connectionSource, Mentoring.class);
    }
    return this.mentoringDao;
  }
}
