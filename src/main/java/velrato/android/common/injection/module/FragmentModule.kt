package velrato.android.common.injection.module

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides

/** Gives the Fragment's graph the Fragment's Context (its Activity). */
@Module
class FragmentModule(private val fragment: Fragment) {
    @Provides
    fun provideContext(): Context = fragment.requireContext()
}
