{"webJS": false, "api": "http://localhost:8080", "skinUrl": "http://localhost:8080/update/update.json", "webUrl": ["http://localhost:8080/app/view/"]}
