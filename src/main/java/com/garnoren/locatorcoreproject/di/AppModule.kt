/*
 * Wires the app's singletons into Koin: the jobs database, a shared Gson, and the cache and job
 * repositories with their local data sources. Each get() resolves by the expected constructor type
 * from these definitions.
 */
package com.garnoren.locatorcoreproject.di

import com.google.gson.Gson
import com.garnoren.locatorcoreproject.data.db.JobsDatabase
import com.garnoren.locatorcoreproject.data.repository.cache.CacheLocalDataSource
import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import com.garnoren.locatorcoreproject.data.repository.cache.CacheSharedPrefsDataSource
import com.garnoren.locatorcoreproject.data.repository.job.JobLocalDataSource
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.data.repository.job.JobRoomDataSource
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module

val appModule = module {
    // The application context keeps the database from holding a shorter-lived context.
    single<JobsDatabase> { JobsDatabase.getInstance(androidContext().applicationContext) }
    single<Gson> { Gson() }
    single<CacheRepository> { CacheRepository(get(), androidContext()) }
    // Requests for CacheLocalDataSource receive the SharedPreferences-backed implementation.
    single<CacheLocalDataSource> { CacheSharedPrefsDataSource(get()) }
    single<JobRepository> { JobRepository(get()) }
    // JobLocalDataSource is bound to the Room-backed implementation.
    single<JobLocalDataSource> { JobRoomDataSource(get()) }
}
