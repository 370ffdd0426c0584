/*
 * Loads the category model for the category screen into observable state and exposes the injected
 * search history repository.
 */
package com.garlavan.app.ui.category

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.CategoryModel
import app.repository.SearchRepository
import org.kodein.di.generic.instance

/**
 * The context must be an AppCompatActivity; any other context fails the cast at construction.
 */
class CategoryActivityViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {

    val searchHistory: SearchRepository by instance()

    val categoryLiveData = MutableLiveData<CategoryModel>()

    fun loadCategories() {
        execute(api.getCategories(), {
            categoryLiveData.value = it
        })
    }

    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory(){
        /**
         * Ignores modelClass and always builds this view model, so it only suits requests for
         * CategoryActivityViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = CategoryActivityViewModel(context) as T
    }
}
