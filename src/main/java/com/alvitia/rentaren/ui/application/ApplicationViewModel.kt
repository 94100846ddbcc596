package com.alvitia.rentaren.ui.application

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.repository.ApplicationRepository
import com.alvitia.rentaren.vo.application.ApplicationInfoResponse
import com.rentaren.wdnetwork.vo.Resource

import javax.inject.Inject

/**
 * ViewModel for the published application information.
 */
class ApplicationViewModel @Inject constructor(
        private val applicationRepository: ApplicationRepository) : ViewModel() {

    /**
     * The published information (latest Android version) for the given package; each call starts
     * a new request.
     */
    fun getInformation(packageName: String): LiveData<Resource<ApplicationInfoResponse>> =
            applicationRepository.information(packageName)
}
