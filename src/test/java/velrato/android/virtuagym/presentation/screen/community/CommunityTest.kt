/*
 * Robolectric tests for community screens. They cover composing a post, listing the people who
 * like a stream item, the group detail header, the home "me" header and the profile header. Native
 * graphics mode is on, so bitmaps are really compressed, decoded and compared pixel by pixel. Most
 * tests sign in first through `signIn`, which fixes the author id at 5. Posts are then checked
 * straight from the `community_post` table with `storedPost`. List item delegates are tested in
 * isolation by `hostList`, which binds one item into a one-row RecyclerView inside a bare
 * Activity. Club feature flags and user flags are set through shared preferences before the view
 * under test is built, since the views read them at that point.
 */
package velrato.android.virtuagym.presentation.screen.community

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.adapter.ViewTypeDelegateAdapter
import velrato.android.virtuagym.data.community.CommunityRepository
import velrato.android.virtuagym.presentation.screen.composepost.view.ComposePostActivity
import velrato.android.virtuagym.presentation.screen.group.detail.model.GroupHeaderItem
import velrato.android.virtuagym.presentation.screen.group.detail.model.GroupMember
import velrato.android.virtuagym.presentation.screen.group.detail.view.GroupDetailHeaderItemDelegateAdapter
import velrato.android.virtuagym.presentation.screen.likers.stream.view.StreamItemLikersActivity
import velrato.android.virtuagym.presentation.screen.profile.UserProfileBus
import velrato.android.virtuagym.presentation.screen.profile.view.header.model.UserProfileHeaderItem
import velrato.android.virtuagym.presentation.screen.profile.view.header.view.HomeMeHeaderView
import velrato.android.virtuagym.presentation.screen.profile.view.header.view.UserProfileHeaderItemDelegateAdapter
import velrato.android.virtuagym.presentation.screen.userlist.model.UserListItem
import velrato.android.virtuagym.pro.base54.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommunityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    private val repository = CommunityRepository(database)

    private fun idleUntil(condition: () -> Boolean) {
        // Runs at most 200 rounds. Each round sleeps 5 ms of real time and advances the main
        // looper by 50 ms. It returns as soon as the condition holds and returns silently on
        // timeout.
        repeat(200) {
            if (condition()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun signIn(pro: Boolean = false) {
        // User id 5 becomes the author and the default target id in the post assertions below.
        UserDetails(context).signIn(5, "sam@example.com")
        // The display name and pro flag are written to the same preferences file. `apply()`
        // updates the in-memory values at once, so later reads see them.
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(UserDetails.KEY_DISPLAY_NAME, "Sam Lee").putBoolean(UserDetails.KEY_PRO, pro).apply()
    }

    private fun storedPost(): List<String?> =
        database.readableDatabase.rawQuery("SELECT author_id, target_type, target_id, text, image_id FROM community_post", null)
            .use { c -> assertTrue(c.moveToFirst()); (0..4).map { c.getString(it) } }

    private fun send(activity: ComposePostActivity) {
        // Sends through the options item, as the toolbar would. The activity finishes once the
        // post has been handled, so the test waits for that.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.send))
        idleUntil { activity.isFinishing }
    }

    @Test
    fun aTextPostToAGroupIsStoredWithTheGroupAsTargetAndReturned() {
        signIn()
        // With a GROUP target the recipient is shown as fixed text, so the target spinner is
        // hidden.
        val intent = Intent(context, ComposePostActivity::class.java)
            .putExtra(ComposePostActivity.EXTRA_TYPE, ComposePostActivity.Type.GROUP)
            .putExtra(ComposePostActivity.EXTRA_ID, 12)
            .putExtra(ComposePostActivity.EXTRA_NAME, "Morning runners")
        val activity = Robolectric.buildActivity(ComposePostActivity::class.java, intent).setup().get()
        assertEquals("Sam Lee", activity.findViewById<TextView>(R.id.username).text.toString())
        assertEquals("Morning runners", activity.findViewById<TextView>(R.id.to_text_view).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.to_spinner).visibility)

        activity.findViewById<TextView>(R.id.post).text = "See you at 7"
        send(activity)

        // The columns are author 5, target GROUP 12, the typed text, and no image.
        assertEquals(listOf("5", "GROUP", "12", "See you at 7", null), storedPost())
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result reports the target back to the caller, here type GROUP and id 12.
        assertEquals(ComposePostActivity.Type.GROUP, result.getSerializableExtra(ComposePostActivity.RESULT_EXTRA_ENTITY_TYPE))
        assertEquals(12, result.getIntExtra(ComposePostActivity.RESULT_EXTRA_ENTITY_ID, 0))
    }

    @Test
    fun aPostWithAPickedImageUploadsItFirstAndStoresItsId() {
        signIn()
        val activity = Robolectric.buildActivity(ComposePostActivity::class.java).setup().get()
        idleUntil { activity.findViewById<View>(R.id.image_pick_holder).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_pick_holder).visibility)

        // Encodes a 20×20 blue PNG. The resolver returns these bytes for `uri`, so the activity
        // can decode the picked image.
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://media/external/images/1")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(picture))
        activity.findViewById<View>(R.id.gallery_button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Answering the gallery pick request with the URI makes the image preview visible.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_holder).visibility)

        activity.findViewById<TextView>(R.id.post).text = "New personal best"
        send(activity)

        val post = storedPost()
        assertEquals(listOf("5", "OWN_USER", "5", "New personal best"), post.take(4))
        // The fifth column holds the uploaded image id, and the upload exists as
        // `uploaded_images/<id>.jpg` in the app's files directory.
        assertTrue(File(context.filesDir, "uploaded_images/${post[4]}.jpg").exists())
    }

    @Test
    fun removingThePictureSendsTheTextAlone() {
        signIn()
        val activity = Robolectric.buildActivity(ComposePostActivity::class.java).setup().get()
        // Shows an image directly, then removes it with the close button. `image_id` must then
        // stay null.
        activity.showImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        activity.findViewById<View>(R.id.close_image).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.image_holder).visibility)

        activity.findViewById<TextView>(R.id.post).text = "Rest day"
        send(activity)
        assertEquals(listOf("5", "OWN_USER", "5", "Rest day", null), storedPost())
    }

    @Test
    fun likersListEveryoneWhoLikesTheMessageOrTellsThereIsNobody() {
        // Message 40 has two likes, and the like on SOCIAL_UPDATE 40 shares the id but not the
        // type, so Carl must not appear. The expected order is Anna then Ben, which differs from
        // the order the likes were saved in.
        listOf(UserListItem(1, "Anna"), UserListItem(2, "Ben"), UserListItem(3, "Carl")).forEach { repository.saveUser(it) }
        repository.saveLike("MESSAGE", 40, 2)
        repository.saveLike("MESSAGE", 40, 1)
        repository.saveLike("SOCIAL_UPDATE", 40, 3)

        // Each call starts a fresh likers screen for a MESSAGE with the given id.
        fun likers(id: Int): StreamItemLikersActivity {
            val intent = Intent(context, StreamItemLikersActivity::class.java)
                .putExtra("extra_entity_type", StreamItemLikersActivity.Type.MESSAGE).putExtra("extra_entity_id", id)
            return Robolectric.buildActivity(StreamItemLikersActivity::class.java, intent).setup().get()
        }

        val activity = likers(40)
        assertEquals("People that like this", activity.supportActionBar!!.title)
        val list = activity.findViewById<RecyclerView>(R.id.users_list)
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Anna", "Ben"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })

        // Message 41 has no likes, so the empty state with its text is shown.
        val empty = likers(41)
        val noContent = empty.findViewById<View>(R.id.no_content)
        idleUntil { noContent.visibility == View.VISIBLE }
        assertEquals("Nobody likes this yet.", noContent.findViewById<TextView>(R.id.text).text.toString())
    }

    private fun hostList(adapter: ViewTypeDelegateAdapter, item: ListItem): RecyclerView {
        // Each call builds a new Activity. The wrapper adapter forwards view creation and binding
        // to the delegate for its single row, and the method waits until that row is laid out.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = adapter.onCreateViewHolder(parent)
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = adapter.onBindViewHolder(holder, item)
                override fun getItemCount() = 1
            }
        }
        activity.setContentView(list)
        idleUntil { list.childCount == 1 }
        return list
    }

    @Test
    fun aLongGroupDescriptionExpandsOnMore() {
        // Eight repeats make the text far longer than one line. The header therefore starts
        // collapsed at one line and shows the "more" control.
        val description = "We run every morning along the river, whatever the weather. ".repeat(8)
        val header = hostList(GroupDetailHeaderItemDelegateAdapter(), GroupHeaderItem(description, true, 0, emptyList())).getChildAt(0)
        val text = header.findViewById<TextView>(R.id.group_description)
        val more = header.findViewById<View>(R.id.group_description_more)
        idleUntil { more.visibility == View.VISIBLE }
        assertEquals(1, text.maxLines)
        assertEquals(View.VISIBLE, more.visibility)

        // Clicking "more" raises the line limit to 500 and hides the control, after posted work
        // has run.
        more.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(500, text.maxLines)
        assertEquals(View.GONE, more.visibility)

        // A one-word description fits, so "more" never appears.
        val short = hostList(GroupDetailHeaderItemDelegateAdapter(), GroupHeaderItem("Runners", true, 0, emptyList())).getChildAt(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, short.findViewById<View>(R.id.group_description_more).visibility)
    }

    @Test
    fun memberPicturesFillOneRowWithTheRestCountedUnlessTheClubHidesMembers() {
        // The header's count is 30, while only two members are listed.
        val item = GroupHeaderItem(null, true, 30, listOf(GroupMember("a"), GroupMember(null)))
        val row = hostList(GroupDetailHeaderItemDelegateAdapter(), item).getChildAt(0).findViewById<LinearLayout>(R.id.profile_image_items)
        val resources = context.resources
        val margin = resources.getDimensionPixelSize(R.dimen.keyline1)
        // Integer division gives the number of whole picture slots that fit across the screen
        // width, each slot being one picture plus one keyline margin.
        val slots = (resources.displayMetrics.widthPixels - margin) / (resources.getDimensionPixelSize(R.dimen.community_profile_picture_size) + margin)
        assertEquals(slots, row.childCount)
        // The last slot holds the counter label, equal to 32 minus `slots`. For example, 6 slots
        // would show "26".
        assertEquals((31 - slots + 1).toString(), row.getChildAt(slots - 1).findViewById<TextView>(R.id.label).text.toString())
        // The slot just before the counter holds a picture drawable.
        assertNotNull(row.getChildAt(slots - 2).findViewById<ImageView>(R.id.image).drawable)

        // With the hide flag set before the header is bound, the member row stays empty.
        context.getSharedPreferences(ClubFeatures.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(ClubFeatures.KEY_HIDE_GROUP_MEMBERS, true).apply()
        val hidden = hostList(GroupDetailHeaderItemDelegateAdapter(), item).getChildAt(0).findViewById<LinearLayout>(R.id.profile_image_items)
        assertEquals(0, hidden.childCount)
    }

    private fun meHeader(): HomeMeHeaderView {
        // A plain Activity with an empty attribute set is enough to inflate and attach the header
        // view.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return HomeMeHeaderView(activity, Robolectric.buildAttributeSet().build()).also { activity.setContentView(it) }
    }

    @Test
    fun meHeaderShowsTheUserBadgesAndANewlyPickedPicture() {
        signIn(pro = true)
        // Only unread notifications count, so the badge shows 2 and the read one is ignored.
        repository.saveNotification(1, "Anna likes your post", read = false)
        repository.saveNotification(2, "Ben follows you", read = false)
        repository.saveNotification(3, "Welcome", read = true)
        val header = meHeader()
        // Only the first name of the display name "Sam Lee" is shown.
        assertEquals("Sam", header.findViewById<TextView>(R.id.username).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.pro_badge).visibility)
        assertEquals("2", header.findViewById<TextView>(R.id.notification_badge).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.notification_badge).visibility)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.my_profile).visibility)

        val picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Pushing a bitmap through the bus updates the header image with no idling. `sameAs` then
        // compares the pixels.
        UserProfileBus.sNewProfileImagePickedObservable.onNext(picked)
        val image = header.findViewById<ImageView>(R.id.user_profile_image).drawable as android.graphics.drawable.BitmapDrawable
        assertTrue(image.bitmap.sameAs(picked))
    }

    @Test
    fun meHeaderHidesTheProfileFromFreeUsersWhenTheClubLocksPeople() {
        signIn(pro = false)
        context.getSharedPreferences(ClubFeatures.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(ClubFeatures.KEY_PEOPLE_LOCKED_FOR_FREE_USERS, true).apply()
        val header = meHeader()
        // A free user with people locked loses the profile entry. The pro badge becomes INVISIBLE,
        // so it keeps its space, and with no notifications the badge is GONE.
        assertEquals(View.GONE, header.findViewById<View>(R.id.my_profile).visibility)
        assertEquals(View.INVISIBLE, header.findViewById<View>(R.id.pro_badge).visibility)
        assertEquals(View.GONE, header.findViewById<View>(R.id.notification_badge).visibility)
    }

    @Test
    fun profileHeaderIsSetUpForTheOwnOrAnotherProfile() {
        signIn()
        // Builds a profile header for the given user id, using the same display name each time.
        fun header(userId: Long) = hostList(UserProfileHeaderItemDelegateAdapter(),
            UserProfileHeaderItem(UserProfileHeaderItem.ProfileUser(userId, "Sam Lee", null))).getChildAt(0)

        val own = header(5)
        assertEquals("Sam Lee", own.findViewById<TextView>(R.id.profile_name).text.toString())
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.change_picture).visibility)
        // Only the signed-in user's own profile, id 5, offers the change-picture control, and id 6
        // hides it.
        assertEquals(View.GONE, header(6).findViewById<View>(R.id.change_picture).visibility)
    }
}
