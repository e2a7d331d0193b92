/*
 * Binds a YouArePremiumSection to a tappable row with an optional countdown label. When the
 * section has a time, an RxJava interval ticks each second on the main thread and rewrites the
 * label with the time left. The subscription is held in disposableTimer so a rebind or onRecycle
 * can stop it. Once the time has passed, a tick calls onFinished and disposes the timer itself.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.YouArePremiumSection
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.visible

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Seconds

class YouArePremiumSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    internal val timerTv: TextView =
        itemView.findViewById(R.id.lYouArePremiumSectionTimerTv)

    var disposableTimer: Disposable? = null

    override fun bindSection(section: DetailsSection) {
        if (section !is YouArePremiumSection)
            return

        section.let {
            itemView.setOnClickListener { section.onClick() }

            // The label is cleared and hidden and any earlier timer is stopped first, so a row
            // rebound to a section without a time shows no stale countdown.
            with(timerTv) {
                text = ""
                gone()
            }
            disposableTimer?.dispose()

            if (section.time != null) {
                timerTv.visible()
                val dateTime = DateTime(section.time)
                disposableTimer?.dispose()
                // The first tick arrives after one second, so the label stays empty until then;
                // late ticks are dropped rather than queued.
                disposableTimer = Flowable.interval(
                    1, TimeUnit.SECONDS
                ).onBackpressureDrop()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if(dateTime.isBeforeNow){
                            section.onFinished()
                            onRecycle()
                            return@subscribe
                        }
                        // Hours are the full count, while minutes and seconds are remainders; with
                        // 1 h 5 min 30 s left this gives 1, 5 and 30.
                        var hours = Hours.hoursBetween(DateTime.now(), dateTime).hours
                        var minutes = Minutes.minutesBetween(DateTime.now(), dateTime).minutes % 60
                        var secounds = Seconds.secondsBetween(DateTime.now(), dateTime).seconds % 60
                        // One hour or more uses the hours format, under an hour but at least a
                        // minute uses the minutes format, and anything less shows seconds alone.
                        when {
                            hours > 1 -> timerTv.text =
                                itemView.context.getString(R.string.premium_section_timer_hours, hours, minutes, secounds)
                            hours > 0 -> timerTv.text =
                                itemView.context.getString(R.string.premium_section_timer_hours, hours, minutes, secounds)
                            minutes > 0 -> timerTv.text =
                                itemView.context.getString(R.string.premium_section_timer_minutes, minutes, secounds)
                            else -> timerTv.text = itemView.context.getString(R.string.premium_section_timer_secounds, secounds)
                        }
                    }
            }
        }
    }

    override fun onRecycle() {
        disposableTimer?.dispose()
        disposableTimer = null
    }
}
