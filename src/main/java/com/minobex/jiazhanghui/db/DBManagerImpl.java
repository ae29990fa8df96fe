/*
 * Implements DBManager on top of one ORMLite Dao taken from DaoFactory for the class given to the
 * constructor, and adds batch insert-or-update in a transaction, table clearing, row counting and
 * per-user deletion. Every method catches SQL errors, prints them and returns a neutral value:
 * false for writes, 0 for counts, null for queries, so callers cannot tell a failure from an empty
 * result. The no-argument constructor leaves dao and clazz null, and every method here uses dao,
 * so they need the Class constructor.
 */
package com.minobex.jiazhanghui.db;

import android.annotation.SuppressLint;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.GenericRawResults;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class DBManagerImpl implements DBManager {
	/**
	 * Raw-typed Dao for clazz; protected so subclasses can issue their own queries through it.
	 */
	protected Dao dao;
	Class clazz;

	@SuppressWarnings("unchecked")
	public DBManagerImpl(Class clazz) {
		this.clazz = clazz;
		dao = DaoFactory.getInstance().getDao(clazz);
	}

	public DBManagerImpl() {
	}

	@Override
	public boolean insert(Object o) {
		boolean isSuccess = false;
		try {
			// create returns the number of rows inserted, so 1 means written and 0 means nothing
			// was stored.
			int result = dao.create(o);
			if (result > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			LogUtil.e("insert exception " + e.getMessage());
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean insert(List<?> os) {
		boolean isSuccess = false;
		// An empty list skips the loop and returns false.
		int len = os.size();
		LogUtil.d("insertcreate size == " + len);
		for (int i = 0; i < len; i++) {
			try {
				int result = dao.create(os.get(i));
				LogUtil.d("insertcreate result == " + result);
				// The flag is overwritten on each row, so the result reflects the last row only;
				// e.g. rows returning 1, 0, 1 give true. An exception stops the loop and returns
				// false, leaving rows already inserted in place.
				if (result <= 0) {
					isSuccess = false;
				} else {
					isSuccess = true;
				}
			} catch (Exception e) {
				LogUtil.e("insertinsert exception " + e.getMessage());
				e.printStackTrace();
				isSuccess = false;
				break;
			}
		}
		return isSuccess;
	}

	/**
	 * 在一个事务中批量插入或更新，遇到未改动的记录即停止
	 */
	public boolean insertOrUpdate(List<?> add) {
		boolean isSuccess = false;
		int len = add.size();
		AndroidDatabaseConnection connection = null;
		String pointName = "pointName";
		Savepoint savepoint = null;
		try {
			// Wraps the helper's writable database in a connection, turns off auto-commit on it
			// and sets a savepoint, so the batch is committed or rolled back as one unit.
			connection = new AndroidDatabaseConnection(DaoFactory.getInstance()
					.getHelper().getWritableDatabase(), true);
			dao.setAutoCommit(connection, false);
			savepoint = connection.setSavePoint(pointName);
			for (int i = 0; i < len; i++) {
				CreateOrUpdateStatus result = dao.createOrUpdate(add.get(i));
				int num = result.getNumLinesChanged();
				// A row that changes nothing stops the batch with false; e.g. statuses 1, 1, 0, 1
				// write the first two, never reach the fourth and return false.
				if (num <= 0) {
					isSuccess = false;
					break;
				} else {
					isSuccess = true;
				}
			}
			// The commit runs whether the loop finished or stopped early, so rows written before a
			// stop are kept.
			connection.commit(savepoint);
		} catch (SQLException e) {
			LogUtil.e("--database create or update exception", e);
			e.printStackTrace();
			isSuccess = false;
			try {
				// On SQLException the savepoint is rolled back, and a failure of the rollback
				// itself is ignored.
				connection.rollback(savepoint);
			} catch (SQLException e1) {
			}
		} finally {
			try {
				// Auto-commit is switched back on in every outcome.
				connection.setAutoCommit(true);
				LogUtil.e("--database finally execute ");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return isSuccess;
	}

	@SuppressLint("DefaultLocale")
	public boolean clear(Class<?> c) {
		boolean isSuccess = false;
		try {
			// Deletes every row of the table named after c's simple name; true only if at least
			// one row went, so an already empty table gives false.
			int count = dao.executeRaw("delete from " + c.getSimpleName());
			if (count > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public int getCount(){
		int count = 0;
		try {
			// count(*) returns one row whose single cell is parsed; count stays 0 when the query
			// throws.
			GenericRawResults rawResults = dao.queryRaw("select count(*) from " + clazz.getSimpleName());
			Iterator<String[]> iterator = rawResults.iterator();
			while(iterator.hasNext()){
				String[] results = iterator.next();
				LogUtil.d(clazz.getSimpleName()+" count==" + results[0]);
				count = Integer.parseInt(results[0]);
			}
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Same delete as clear but without a result; the parameter shadows the clazz field.
	 */
	public void clearTable(Class<?> clazz){
		try {
			dao.executeRaw("delete from " + clazz.getSimpleName());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入或更新
	 */
	public boolean insertOrUpdate(Object add) {
		boolean isSuccess = false;
		try {
			// createOrUpdate inserts when no row has the object's id and updates otherwise; true
			// when it reports at least one changed line.
			CreateOrUpdateStatus result = dao.createOrUpdate(add);
			int num = result.getNumLinesChanged();
			if (num > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			LogUtil.e("insertOrUpdate exception " + e.getMessage());
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean delete(Object o) {
		boolean isSuccess = false;
		try {
			int result = dao.delete(o);
			if (result > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public boolean deleteById(Object id) {
		boolean isSuccess = false;
		try {
			int result = dao.deleteById(id);
			if (result > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@SuppressLint("DefaultLocale")
	public boolean deleteByCurrentUserId(String currentUserId) {
		boolean isSuccess = false;
		try {
			LogUtil.d("deleteByCurrentUserId::delete table name =="+clazz.getSimpleName().toLowerCase()+"--currentUserId=="+currentUserId);
			// The table name is the lowercased simple class name, e.g. BindInfo becomes bindinfo,
			// and the user id is bound as a ? parameter rather than joined into the SQL. True only
			// when some row matched.
			int count = dao.executeRaw("delete from " + clazz.getSimpleName().toLowerCase() + " where currentUserId=?", currentUserId);
			if (count > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean update(Object o) {
		boolean isSuccess = false;
		try {
			// update matches the row by the object's id field; when no row has that id, 0 rows
			// change and the result is false.
			int result = dao.update(o);
			if (result > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(o + "update " + isSuccess);
		return isSuccess;
	}

	@Override
	public Object queryById(Object id) {
		Object result = null;
		try {
			result = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<?> queryRaw(String raw, String... params) {
		List<?> result = null;
		try {
			// getResults reads every row into memory as a String array per row.
			result = dao.queryRaw(raw, params).getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<?> queryAll() {
		List<?> result = null;
		try {
			result = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int executeRaw(String sql, String... args) {
		int result = 0;
		try {
			result = dao.executeRaw(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int updateRaw(String sql, String... array) {
		int result = 0;
		try {
			// Same as executeRaw: both pass through to dao.executeRaw and return the affected row
			// count, 0 on failure.
			result = dao.executeRaw(sql, array);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List queryByField(String field, Object object) {
		List l = null;
		try {
			// queryForEq keeps rows whose named column equals object; the list is empty when
			// nothing matches and null only when the query throws.
			l = dao.queryForEq(field, object);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return l;
	}

	@Override
	public Object queryByFieldFirst(String field, Object object) {
		try {
			List l = dao.queryForEq(field, object);
			if (l != null && l.size() > 0) {
				return l.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List queryByFields(Map<String, Object> args) {
		List l = null;
		try {
			// Every map entry must match, combined with AND.
			l = dao.queryForFieldValues(args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return l;
	}

	@Override
	public Object queryByFieldsFirst(Map<String, Object> args) {
		try {
			List l = dao.queryForFieldValues(args);
			if (l != null && l.size() > 0) {
				return l.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List queryBuilderRaw(String orderByColumn, boolean ascending,
			String where, String eqWhere) {
		List l = null;
		try {
			// Sorts by orderByColumn and keeps rows whose where column equals eqWhere, e.g.
			// ("time", false, "userId", "7") gives that user's rows with the largest time first.
			l = dao.queryBuilder().orderBy(orderByColumn, ascending).where().eq(where, eqWhere).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return l;
	}
}
