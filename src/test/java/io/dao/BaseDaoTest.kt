/*
 * Checks the DAO's round trip through Couchbase Lite on Robolectric. An Address type and its DAO,
 * over a given database, are declared here; the DAO adds a view keyed by city. The test saves two
 * objects, reads them back whole and by city, then updates one and deletes the other. It then
 * opens the database again through a new DAO to see that only the changed object remains.
 */
package io.dao

import com.couchbase.lite.Database
import com.couchbase.lite.Emitter
import com.google.gson.Gson
import com.zalretro.common.database.DatabaseHolder
import com.zalretro.common.model.Identifiable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Type

/** Objects saved as documents and read back through the DAO's views, also after the database is opened again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseDaoTest {

    /**
     * Identifiable asks for an id getter and setter; the id stays null until the DAO saves the
     * object.
     */
    class Address(private var id: String? = null, var label: String = "", var city: String = "") : Identifiable() {
        override fun getId() = id
        override fun setId(id: String?) {
            this.id = id
        }
    }

    /**
     * Documents are saved under the "address" type name and mapped with a plain Gson instance.
     */
    class AddressDao(private val database: Database) : BaseDao<Address>("address", Gson()) {
        override fun getDatabase() = database
        override fun getObjectType(): Type = Address::class.java

        /**
         * The view emits each address's city as its key with no value, so querying with a city key
         * returns the addresses of that city.
         */
        fun inCity(city: String): List<Address> = getAll(createView("by_city", object : MapFunction<Address>() {
            override fun map(address: Address, emitter: Emitter) = emitter.emit(address.city, null)
        }, "1"), listOf<Any>(city))
    }

    /**
     * Each call opens the "passenger" database over the application anew, so a second DAO reads
     * only what the first one stored.
     */
    private fun openDao() = AddressDao(object : DatabaseHolder(RuntimeEnvironment.getApplication(), "passenger") {}.database!!)

    @Test
    fun savesAndReadsBackDocumentsThroughViews() {
        val dao = openDao()
        val home = Address(label = "Home", city = "Paris")
        val work = Address(label = "Work", city = "Lyon")
        dao.saveAll(listOf(home, work))
        // Saving sets the id on the object itself.
        assertNotNull(home.getId())

        // Both objects come back in the order they were saved.
        assertEquals(listOf("Home", "Work"), dao.getAll().map { it.label })
        assertEquals(listOf("Work"), dao.inCity("Lyon").map { it.label })

        home.label = "Home sweet home"
        dao.save(home)
        dao.delete(work)

        // Opening again checks that the update and the deletion were stored, not just held in the
        // first DAO.
        val reopened = openDao()
        assertEquals(listOf("Home sweet home"), reopened.getAll().map { it.label })
        // getFirst returns the one remaining object, the updated one, with its id unchanged.
        assertEquals(home.getId(), reopened.getFirst().getId())
        assertEquals(emptyList<String>(), reopened.inCity("Lyon").map { it.label })
    }
}
