/*
 * Declares storage operations for UserEntity records: varargs insert, single delete and update,
 * clearing, and full or id-filtered reads.
 */
package com.zenvavia.aiwriter.room.dao;

import com.zenvavia.aiwriter.room.bean.UserEntity;

import java.util.List;

public interface UserDao {

    void insert(UserEntity... userEntities);

    void delete(UserEntity userEntity);

    void update(UserEntity userEntity);

    void clearTable();

    List<UserEntity> getAll();

    List<UserEntity> getAllByIds(long[] userIds);
}
