/*
 * Persists jobs and the records that belong to them in two SQLite tables, jobs and records,
 * through Room, and reads them back as observable or paged lists. Writes either go through an
 * insertion adapter or acquire a shared prepared statement, bind its arguments and run it inside a
 * transaction on the shared RoomDatabase. Reads bind a RoomSQLiteQuery once and hand it to a
 * LiveData, an RxJava Flowable or a paging DataSource.Factory, which run the query again when the
 * named table changes. Records point at their job through job_id, while single jobs are deleted
 * and updated by job_reference rather than by id.
 */
package com.garnoren.locatorcoreproject.data.models.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garnoren.locatorcoreproject.data.models.entity.JobEntity;
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The insertion adapter fields use the raw EntityInsertionAdapter type, so their generic use
 * raises unchecked warnings.
 */
@SuppressWarnings("unchecked")
public final class JobsDao_Impl extends JobsDao {
  /**
   * Shared database handle: every adapter, shared statement, transaction and observed query in
   * this class runs against it.
   */
  private final RoomDatabase __db;

  /**
   * Reused on every insertJob call; its query and bind method below define how a JobEntity maps to
   * a jobs row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfJobEntity;

  /**
   * Reused on every insertRecord call to write RecordEntity values into the records table.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecordEntity;

  /**
   * Each shared statement holds one SQL text; callers acquire it, bind arguments, execute, and
   * must release it afterwards so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteJobs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteJob;

  private final SharedSQLiteStatement __preparedStmtOfDeletePoint;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePointCorrection;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReferencePointCorrection;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePointJobId;

  /**
   * All adapters and shared statements are built here from their SQL text, so every DAO method can
   * use them without further setup.
   */
  public JobsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJobEntity = new EntityInsertionAdapter<JobEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row whose key already exists. nullif(?, 0) turns an id of
        // 0 into NULL, so SQLite assigns a fresh row id. A JobEntity with id 0 becomes a new row,
        // while one with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `jobs`(`job_id`,`job_reference`,`metadata`,`latitude_reference_correction`,`longitude_reference_correction`,`reference_point_id`,`ref_part_of_job`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JobEntity value) {
        // Bind indexes must follow the column order in the query above: 1 is job_id, 7 is
        // ref_part_of_job.
        stmt.bindLong(1, value.getId());
        // A null string is bound with bindNull, which stores SQL NULL in job_reference.
        if (value.getJobReference() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJobReference());
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMetadata());
        }
        stmt.bindDouble(4, value.getReferenceLatCorrection());
        stmt.bindDouble(5, value.getReferenceLonCorrection());
        stmt.bindLong(6, value.getReferencePointId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The read paths turn any
        // non-zero value back into true.
        _tmp = value.getReferencePointPartOfJob() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__insertionAdapterOfRecordEntity = new EntityInsertionAdapter<RecordEntity>(__db) {
      @Override
      public String createQuery() {
        // Uses the same nullif(?, 0) rule as jobs: a record with id 0 gets a new record_id, and
        // any other id replaces the matching row.
        return "INSERT OR REPLACE INTO `records`(`record_id`,`job_id`,`content`,`latitude_correction`,`longitude_correction`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        stmt.bindLong(1, value.getId());
        // job_id is a primitive long, so it is always bound as a number and never as NULL.
        stmt.bindLong(2, value.getJob_id());
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        stmt.bindDouble(4, value.getLatitudeCorrection());
        stmt.bindDouble(5, value.getLongitudeCorrection());
      }
    };
    this.__preparedStmtOfDeleteJobs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it clears the whole jobs table. This statement does not touch
        // the records table.
        final String _query = "DELETE FROM jobs";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteJob = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null reference is bound as NULL, and "= NULL" is never true in SQL, so such a call
        // deletes nothing.
        final String _query = "DELETE FROM jobs WHERE job_reference = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePoint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM records WHERE record_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePointCorrection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters are the two corrections followed by record_id. updatePointCorrection binds
        // them in that order, not in the order of its own arguments.
        final String _query = "UPDATE records  SET latitude_correction = ?,longitude_correction = ? WHERE record_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReferencePointCorrection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Five parameters: four new values, then job_reference in the WHERE clause. Every job row
        // sharing that reference is updated.
        final String _query = "UPDATE jobs  SET latitude_reference_correction = ?,longitude_reference_correction = ?,reference_point_id = ?,ref_part_of_job = ? WHERE job_reference = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePointJobId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves a record to another job by rewriting its job_id. The new id comes first and the
        // record id second.
        final String _query = "UPDATE records  SET job_id = ? WHERE record_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertJob(final JobEntity job) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfJobEntity.insertAndReturnId(job);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertRecord(final RecordEntity record) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRecordEntity.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteJobs() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteJobs.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete also reports how many rows changed, but that count is dropped and the
      // method returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteJobs.release(_stmt);
    }
  }

  @Override
  public void deleteJob(final String jobReference) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteJob.acquire();
    int _argIndex = 1;
    // Null needs its own branch, because null strings are bound through bindNull rather than
    // bindString.
    if (jobReference == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jobReference);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteJob.release(_stmt);
    }
  }

  @Override
  public void deletePoint(final long pointId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePoint.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pointId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePoint.release(_stmt);
    }
  }

  @Override
  public void updatePointCorrection(final long pointId, final double latitudeCorrection,
      final double longitudeCorrection) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePointCorrection.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, latitudeCorrection);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, longitudeCorrection);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, pointId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePointCorrection.release(_stmt);
    }
  }

  @Override
  public void updateReferencePointCorrection(final String jobReference,
      final double referenceLatCorrection, final double referenceLonCorrection,
      final long referencePointId, final boolean isPartOfJob) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReferencePointCorrection.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, referenceLatCorrection);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, referenceLonCorrection);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, referencePointId);
    _argIndex = 4;
    final int _tmp;
    // Stored the same way insertJob stores the flag, so both write paths produce rows that the
    // readers decode alike.
    _tmp = isPartOfJob ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 5;
    if (jobReference == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jobReference);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReferencePointCorrection.release(_stmt);
    }
  }

  @Override
  public void updatePointJobId(final long pointId, final long jobId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePointJobId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, jobId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pointId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePointJobId.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecordEntity>> getRecordsLiveDataByJobId(final long jobId) {
    final String _sql = "SELECT * FROM records WHERE job_id = ?";
    // The second argument is the number of bind slots in the SQL. It must match the single '?' in
    // the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"records"}, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        // The final false argument asks for an ordinary cursor rather than a cancellable one. The
        // cursor is closed in finally even if mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up once per run by name. A missing column throws before any
          // row is read, instead of silently mapping wrong fields.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "job_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfLatitudeCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude_correction");
          final int _cursorIndexOfLongitudeCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude_correction");
          // Sized to the row count. No matching records gives an empty list, not null.
          final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordEntity _item;
            final long _tmpJob_id;
            _tmpJob_id = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final double _tmpLatitudeCorrection;
            _tmpLatitudeCorrection = _cursor.getDouble(_cursorIndexOfLatitudeCorrection);
            final double _tmpLongitudeCorrection;
            _tmpLongitudeCorrection = _cursor.getDouble(_cursorIndexOfLongitudeCorrection);
            // The constructor takes no id, so the key is read separately and applied with setId.
            // Without that step every item would keep whatever default id the entity gives it.
            _item = new RecordEntity(_tmpJob_id,_tmpContent,_tmpLatitudeCorrection,_tmpLongitudeCorrection);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public DataSource.Factory<Integer, JobEntity> getPagedJobs() {
    final String _sql = "SELECT * FROM jobs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, JobEntity>() {
      @Override
      public LimitOffsetDataSource<JobEntity> create() {
        // The string "jobs" names the table whose changes invalidate the data source. The false
        // flag asks it not to wrap reads in a transaction.
        return new LimitOffsetDataSource<JobEntity>(__db, _statement, false, "jobs") {
          @Override
          protected List<JobEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "job_id");
            final int _cursorIndexOfJobReference = CursorUtil.getColumnIndexOrThrow(cursor, "job_reference");
            final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
            final int _cursorIndexOfReferenceLatCorrection = CursorUtil.getColumnIndexOrThrow(cursor, "latitude_reference_correction");
            final int _cursorIndexOfReferenceLonCorrection = CursorUtil.getColumnIndexOrThrow(cursor, "longitude_reference_correction");
            final int _cursorIndexOfReferencePointId = CursorUtil.getColumnIndexOrThrow(cursor, "reference_point_id");
            final int _cursorIndexOfReferencePointPartOfJob = CursorUtil.getColumnIndexOrThrow(cursor, "ref_part_of_job");
            final List<JobEntity> _result = new ArrayList<JobEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final JobEntity _item;
              final String _tmpJobReference;
              _tmpJobReference = cursor.getString(_cursorIndexOfJobReference);
              final String _tmpMetadata;
              _tmpMetadata = cursor.getString(_cursorIndexOfMetadata);
              final double _tmpReferenceLatCorrection;
              _tmpReferenceLatCorrection = cursor.getDouble(_cursorIndexOfReferenceLatCorrection);
              final double _tmpReferenceLonCorrection;
              _tmpReferenceLonCorrection = cursor.getDouble(_cursorIndexOfReferenceLonCorrection);
              final long _tmpReferencePointId;
              _tmpReferencePointId = cursor.getLong(_cursorIndexOfReferencePointId);
              final boolean _tmpReferencePointPartOfJob;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfReferencePointPartOfJob);
              // Any non-zero stored value counts as true, matching the 1 or 0 written by insertJob
              // and updateReferencePointCorrection.
              _tmpReferencePointPartOfJob = _tmp != 0;
              // The id is not a constructor argument. Like the records mapping, it is applied
              // after construction from job_id.
              _item = new JobEntity(_tmpJobReference,_tmpMetadata,_tmpReferenceLatCorrection,_tmpReferenceLonCorrection,_tmpReferencePointId,_tmpReferencePointPartOfJob);
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public Flowable<List<JobEntity>> getJobById(final long jobId) {
    final String _sql = "SELECT * FROM jobs WHERE job_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    return RxRoom.createFlowable(__db, new String[]{"jobs"}, new Callable<List<JobEntity>>() {
      @Override
      public List<JobEntity> call() throws Exception {
        // Each emission opens a fresh cursor over the same bound statement and closes it in
        // finally once the list is built.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "job_id");
          final int _cursorIndexOfJobReference = CursorUtil.getColumnIndexOrThrow(_cursor, "job_reference");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfReferenceLatCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude_reference_correction");
          final int _cursorIndexOfReferenceLonCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude_reference_correction");
          final int _cursorIndexOfReferencePointId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_point_id");
          final int _cursorIndexOfReferencePointPartOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_part_of_job");
          final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JobEntity _item;
            final String _tmpJobReference;
            _tmpJobReference = _cursor.getString(_cursorIndexOfJobReference);
            final String _tmpMetadata;
            _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            final double _tmpReferenceLatCorrection;
            _tmpReferenceLatCorrection = _cursor.getDouble(_cursorIndexOfReferenceLatCorrection);
            final double _tmpReferenceLonCorrection;
            _tmpReferenceLonCorrection = _cursor.getDouble(_cursorIndexOfReferenceLonCorrection);
            final long _tmpReferencePointId;
            _tmpReferencePointId = _cursor.getLong(_cursorIndexOfReferencePointId);
            final boolean _tmpReferencePointPartOfJob;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReferencePointPartOfJob);
            // Decodes the stored integer flag the same way as the paged read.
            _tmpReferencePointPartOfJob = _tmp != 0;
            _item = new JobEntity(_tmpJobReference,_tmpMetadata,_tmpReferenceLatCorrection,_tmpReferenceLonCorrection,_tmpReferencePointId,_tmpReferencePointPartOfJob);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<JobEntity>> getJobByReference(final String jobReference) {
    final String _sql = "SELECT * FROM jobs WHERE job_reference = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jobReference == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobReference);
    }
    return RxRoom.createFlowable(__db, new String[]{"jobs"}, new Callable<List<JobEntity>>() {
      @Override
      public List<JobEntity> call() throws Exception {
        // Row mapping matches getJobById: non-id columns go through the constructor, and job_id is
        // applied afterwards with setId.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "job_id");
          final int _cursorIndexOfJobReference = CursorUtil.getColumnIndexOrThrow(_cursor, "job_reference");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfReferenceLatCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude_reference_correction");
          final int _cursorIndexOfReferenceLonCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude_reference_correction");
          final int _cursorIndexOfReferencePointId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_point_id");
          final int _cursorIndexOfReferencePointPartOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_part_of_job");
          final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JobEntity _item;
            final String _tmpJobReference;
            _tmpJobReference = _cursor.getString(_cursorIndexOfJobReference);
            final String _tmpMetadata;
            _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            final double _tmpReferenceLatCorrection;
            _tmpReferenceLatCorrection = _cursor.getDouble(_cursorIndexOfReferenceLatCorrection);
            final double _tmpReferenceLonCorrection;
            _tmpReferenceLonCorrection = _cursor.getDouble(_cursorIndexOfReferenceLonCorrection);
            final long _tmpReferencePointId;
            _tmpReferencePointId = _cursor.getLong(_cursorIndexOfReferencePointId);
            final boolean _tmpReferencePointPartOfJob;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReferencePointPartOfJob);
            _tmpReferencePointPartOfJob = _tmp != 0;
            _item = new JobEntity(_tmpJobReference,_tmpMetadata,_tmpReferenceLatCorrection,_tmpReferenceLonCorrection,_tmpReferencePointId,_tmpReferencePointPartOfJob);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<JobEntity>> getJobLiveDataByReference(final String jobReference) {
    final String _sql = "SELECT * FROM jobs WHERE job_reference = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jobReference == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobReference);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"jobs"}, new Callable<List<JobEntity>>() {
      @Override
      public List<JobEntity> call() throws Exception {
        // The cursor is closed in finally after every run, so repeated invalidations do not leave
        // cursors open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "job_id");
          final int _cursorIndexOfJobReference = CursorUtil.getColumnIndexOrThrow(_cursor, "job_reference");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfReferenceLatCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude_reference_correction");
          final int _cursorIndexOfReferenceLonCorrection = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude_reference_correction");
          final int _cursorIndexOfReferencePointId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_point_id");
          final int _cursorIndexOfReferencePointPartOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_part_of_job");
          final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JobEntity _item;
            final String _tmpJobReference;
            _tmpJobReference = _cursor.getString(_cursorIndexOfJobReference);
            final String _tmpMetadata;
            _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            final double _tmpReferenceLatCorrection;
            _tmpReferenceLatCorrection = _cursor.getDouble(_cursorIndexOfReferenceLatCorrection);
            final double _tmpReferenceLonCorrection;
            _tmpReferenceLonCorrection = _cursor.getDouble(_cursorIndexOfReferenceLonCorrection);
            final long _tmpReferencePointId;
            _tmpReferencePointId = _cursor.getLong(_cursorIndexOfReferencePointId);
            final boolean _tmpReferencePointPartOfJob;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReferencePointPartOfJob);
            _tmpReferencePointPartOfJob = _tmp != 0;
            // Built from the same column set as the other job readers. A new column in jobs needs
            // matching reads here and in those mappings.
            _item = new JobEntity(_tmpJobReference,_tmpMetadata,_tmpReferenceLatCorrection,_tmpReferenceLonCorrection,_tmpReferencePointId,_tmpReferencePointPartOfJob);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared bound query to Room once this LiveData's callable is no longer
        // reachable.
        _statement.release();
      }
    });
  }
}
